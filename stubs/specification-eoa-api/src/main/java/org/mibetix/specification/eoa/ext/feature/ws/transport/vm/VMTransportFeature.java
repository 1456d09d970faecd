/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.ws.transport.vm;

import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.system.server.Feature;
import org.mibetix.specification.eoa.system.server.TransportFeature;

/** The in-VM transport. */
public class VMTransportFeature extends TransportFeature {
	public static final String TYPE = "http://mibetix.org/specification/eoa/ext/feature/ws/transport/vm";

	/** What the feature's provider implements. */
	public interface Provider extends Feature.Provider {
	}

	public VMTransportFeature(ExtensionFactory factory, Provider provider) {
		super(factory, provider);
	}
}
