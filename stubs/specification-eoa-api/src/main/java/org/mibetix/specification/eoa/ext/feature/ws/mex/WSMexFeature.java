/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.ws.mex;

import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.system.server.Feature;

/** WS-MetadataExchange. */
public class WSMexFeature extends Feature {
	/** What the feature's provider implements. */
	public interface Provider extends Feature.Provider {
	}

	public WSMexFeature(ExtensionFactory factory, Provider provider) {
		super(factory, provider);
	}
}
