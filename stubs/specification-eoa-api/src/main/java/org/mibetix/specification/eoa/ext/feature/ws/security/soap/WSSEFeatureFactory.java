/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.ws.security.soap;

import org.mibetix.specification.eoa.ext.feature.FeatureFactory;

/** Builds WSSEFeatures. */
public class WSSEFeatureFactory extends FeatureFactory {
	/** What the factory's provider implements. */
	public interface Provider extends FeatureFactory.Provider {
	}
}
