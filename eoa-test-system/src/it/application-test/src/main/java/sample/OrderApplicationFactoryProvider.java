package sample;

import org.mibetix.specification.eoa.ext.application.default10.DefaultApplicationFactory;

/** The factory under test: the provider of the sample's application factory. */
public class OrderApplicationFactoryProvider implements DefaultApplicationFactory.Provider {

	public String spi_getName() {
		return "order-application";
	}

	public String spi_getExtensionType() {
		return "urn:sample:order/application";
	}
}
