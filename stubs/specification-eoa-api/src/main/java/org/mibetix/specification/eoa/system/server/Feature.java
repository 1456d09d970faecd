/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.system.server;

import java.util.Set;

import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.system.ManagementContext;

/** A feature of the server; its extension type is its factory's. */
public abstract class Feature extends Extension {
	/** What a feature's provider implements. */
	public interface Provider extends Extension.Provider {
	}

	protected Feature(ExtensionFactory factory, Provider provider) {
		super(factory, provider, null, null);
	}

	/** Called once per server start; a feature that needs no set-up keeps this. */
	public void init(Set<ManagementContext> managementContexts) throws ExtensionException {
	}
}
