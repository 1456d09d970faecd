/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.system.container;

import java.io.File;
import java.util.Set;

import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.system.ManagementContext;

/** The container: holds the connectors. */
public abstract class Container extends Extension {
	/** What the container's provider implements. */
	public interface Provider extends Extension.Provider {
	}

	protected Container(ExtensionFactory factory, Provider provider, File extensionEtcDir, File extensionVarDir) {
		super(factory, provider, extensionEtcDir, extensionVarDir);
	}

	public abstract Set<Connector> getConnectors();

	public abstract void init(Set<ManagementContext> managementContexts) throws ExtensionException;

	public abstract void destroy();
}
