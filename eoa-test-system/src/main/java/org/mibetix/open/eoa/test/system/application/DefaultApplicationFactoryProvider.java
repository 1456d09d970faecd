/*
 * Supplies a test provider for the default application extension, identified by a fixed name and
 * extension URI, and keeps the mock factory passed at construction so tests can retrieve it.
 */
package org.mibetix.open.eoa.test.system.application;

import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.ext.application.default10.DefaultApplicationFactory;

public class DefaultApplicationFactoryProvider 
								implements DefaultApplicationFactory.Provider {

	public final static String NAME = "default-application-test";

	/**
	 * Held unchanged after construction and may be null if the caller passes null.
	 */
	private MockExtensionProviderFactory mockExtensionProviderFactory;

	public DefaultApplicationFactoryProvider(
					MockExtensionProviderFactory mockExtensionProviderFactory) {
		this.mockExtensionProviderFactory = mockExtensionProviderFactory;
	}

	public MockExtensionProviderFactory getMockExtensionProviderFactory() {
		return this.mockExtensionProviderFactory;
	}
	
	public String spi_getName() {
		return NAME;
	}

	/**
	 * Fixed extension-type URI that this provider reports through spi_getExtensionType.
	 */
	public String spi_getExtensionType() {
		return "http://mibetix.org/specification/eoa/ext/application/default/1.0";
	}
	
}
