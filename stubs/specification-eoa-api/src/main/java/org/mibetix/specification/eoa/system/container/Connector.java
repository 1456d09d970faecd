/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.system.container;

import java.io.File;

import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.ExtensionFactory;

/** A connector of the container. */
public abstract class Connector extends Extension {
	protected Connector(ExtensionFactory factory, Provider provider, File extensionEtcDir, File extensionVarDir) {
		super(factory, provider, extensionEtcDir, extensionVarDir);
	}

	public abstract String getConnectorName();
}
