/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.ws.addressing.soap;

import org.mibetix.specification.eoa.ext.feature.FeatureFactory;

/** Builds WSAFeatures. */
public class WSAFeatureFactory extends FeatureFactory {
	/** What the factory's provider implements. */
	public interface Provider extends FeatureFactory.Provider {
	}
}
