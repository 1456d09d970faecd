/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext;

import java.io.File;

/** What a factory builds around a provider: a server, container, connector, feature or engine. */
public abstract class Extension {
	/** What an extension's provider implements. */
	public interface Provider {
		/** The extension tells its provider which extension it belongs to. */
		void spi_setConsumer(Extension consumer);
	}

	protected ExtensionFactory factory;
	protected Provider provider;
	protected File extensionEtcDir;
	protected File extensionVarDir;

	/** The new extension is handed to its provider, when there is one. */
	protected Extension(ExtensionFactory factory, Provider provider, File extensionEtcDir, File extensionVarDir) {
		this.factory = factory;
		this.provider = provider;
		this.extensionEtcDir = extensionEtcDir;
		this.extensionVarDir = extensionVarDir;
		if (provider != null) {
			provider.spi_setConsumer(this);
		}
	}

	/** The extension type of the factory that built it. */
	public String getExtensionType() {
		return factory == null ? null : factory.getExtensionType();
	}
}
