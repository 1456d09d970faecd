/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.ws.security.soap;

import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.system.server.Feature;

/** WS-Security for SOAP. */
public class WSSEFeature extends Feature {
	public static final String TYPE = "http://mibetix.org/specification/eoa/ext/feature/ws/security/soap";

	/** What the feature's provider implements. */
	public interface Provider extends Feature.Provider {
	}

	public WSSEFeature(ExtensionFactory factory, Provider provider) {
		super(factory, provider);
	}
}
