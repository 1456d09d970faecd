/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.auth.cstore;

import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.system.server.Feature;

/** Credential stores for authentication. */
public class CredentialStoreFeature extends Feature {
	public static final String TYPE = "http://mibetix.org/specification/eoa/ext/feature/auth/cstore";

	/** What the feature's provider implements. */
	public interface Provider extends Feature.Provider {
		CredentialStore spi_getCredentialStore(String id);
	}

	public CredentialStoreFeature(ExtensionFactory factory, Provider provider) {
		super(factory, provider);
	}

	/** The credential store with that id; null when undefined. */
	public CredentialStore getCredentialStore(String id) {
		return ((Provider) provider).spi_getCredentialStore(id);
	}
}
