/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.auth.cstore;

import org.mibetix.specification.eoa.ext.feature.FeatureFactory;

/** Builds CredentialStoreFeatures. */
public class CredentialStoreFeatureFactory extends FeatureFactory {
	/** What the factory's provider implements. */
	public interface Provider extends FeatureFactory.Provider {
	}
}
