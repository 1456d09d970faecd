/*
 * Supplies a test WS-Security SOAP feature factory, identified by a fixed name and the WS-Security
 * feature type. Creating a feature looks up the no-argument spi_createFeature method of
 * FeatureFactory.Provider by reflection and hands it to the mock extension provider factory held
 * by the superclass.
 */
package org.mibetix.open.eoa.test.system.feature;

import java.lang.reflect.Method;

import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.feature.FeatureException;
import org.mibetix.specification.eoa.ext.feature.FeatureFactory;
import org.mibetix.specification.eoa.ext.feature.ws.security.soap.WSSEFeature;
import org.mibetix.specification.eoa.ext.feature.ws.security.soap.WSSEFeatureFactory;

public class WSSEFeatureFactoryProvider extends AbstractFeatureFactoryProvider implements WSSEFeatureFactory.Provider {

	public static final String NAME = "ws-security-test";

	public WSSEFeatureFactoryProvider(
			MockExtensionProviderFactory mockExtensionProviderFactory) {
		super(mockExtensionProviderFactory);
	}

	public String spi_getName() {
		return WSSEFeatureFactoryProvider.NAME;
	}
	
	public String spi_getExtensionType() {
		return WSSEFeature.TYPE;
	}

	public WSSEFeature.Provider spi_createFeature() throws FeatureException {

		Class<?>[] signature = new Class<?>[] {};
		Method method = null;

		try {
			// The method is taken from the generic FeatureFactory.Provider interface rather than
			// this class, so the mock factory sees the shared SPI signature.
			method = FeatureFactory.Provider.class.getMethod(
					"spi_createFeature", signature);
		} catch (Exception fatchance) {
		}

		Object[] args = new Object[] {};

		try {
			// The empty argument array matches the empty signature, and any ExtensionException is
			// rewrapped as the FeatureException this method declares.
			return (WSSEFeature.Provider) mockExtensionProviderFactory.createExtensionProvider(
					method, args);
		} catch (ExtensionException ex) {
			throw new FeatureException(ex);
		}

	}

}
