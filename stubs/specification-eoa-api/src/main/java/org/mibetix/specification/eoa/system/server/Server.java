/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.system.server;

import java.io.File;
import java.util.Set;

import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.system.ManagementContext;

/** The server: holds the features. */
public abstract class Server extends Extension {
	/** What the server's provider implements. */
	public interface Provider extends Extension.Provider {
	}

	protected Server(ExtensionFactory factory, Provider provider, File extensionEtcDir, File extensionVarDir) {
		super(factory, provider, extensionEtcDir, extensionVarDir);
	}

	/** Creates and initialises the features. */
	public abstract void init(Set<ManagementContext> managementContexts) throws ExtensionException;

	public abstract void destroy();

	/** The feature of that type; null if there is none. */
	public abstract <T extends Feature> T getFeature(Class<T> featureType);
}
