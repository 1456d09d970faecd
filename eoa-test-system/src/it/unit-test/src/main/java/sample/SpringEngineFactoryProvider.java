package sample;

import org.mibetix.open.eoa.engine.spring.SpringEngine;
import org.mibetix.open.eoa.engine.spring.SpringEngineFactory;

/**
 * The provider of the Spring engine factory this deployment brings.
 */
public class SpringEngineFactoryProvider implements SpringEngineFactory.Provider {

	public String spi_getName() {
		return "sample-spring";
	}

	public String spi_getExtensionType() {
		return SpringEngine.TYPE;
	}
}
