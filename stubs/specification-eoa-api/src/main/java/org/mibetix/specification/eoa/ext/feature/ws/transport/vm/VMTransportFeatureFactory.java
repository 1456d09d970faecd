/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.ws.transport.vm;

import org.mibetix.specification.eoa.ext.feature.FeatureFactory;

/** Builds VMTransportFeatures. */
public class VMTransportFeatureFactory extends FeatureFactory {
	/** What the factory's provider implements. */
	public interface Provider extends FeatureFactory.Provider {
	}
}
