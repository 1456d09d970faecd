/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.ws.addressing.soap;

import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.system.server.Feature;

/** WS-Addressing for SOAP. */
public class WSAFeature extends Feature {
	public static final String TYPE = "http://mibetix.org/specification/eoa/ext/feature/ws/addressing/soap";

	/** What the feature's provider implements. */
	public interface Provider extends Feature.Provider {
	}

	public WSAFeature(ExtensionFactory factory, Provider provider) {
		super(factory, provider);
	}
}
