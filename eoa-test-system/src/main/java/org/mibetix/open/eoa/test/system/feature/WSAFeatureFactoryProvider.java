/*
 * Supplies WS-Addressing features in tests, delegating creation to the mock extension provider
 * factory held by the superclass. Every spi_createFeature call finds FeatureFactory.Provider's
 * no-argument spi_createFeature method by reflection. It passes that Method with an empty argument
 * array to the factory and casts the returned object to the WS-Addressing provider type.
 */
package org.mibetix.open.eoa.test.system.feature;

import java.lang.reflect.Method;

import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.feature.FeatureException;
import org.mibetix.specification.eoa.ext.feature.FeatureFactory;
import org.mibetix.specification.eoa.ext.feature.ws.addressing.soap.WSAFeature;
import org.mibetix.specification.eoa.ext.feature.ws.addressing.soap.WSAFeatureFactory;

public class WSAFeatureFactoryProvider
    extends AbstractFeatureFactoryProvider
    implements WSAFeatureFactory.Provider {

  /**
   * Reported as this factory's name; it is unique among the test feature factories.
   */
  public static final String NAME =
      "ws-addressing-test";

  public WSAFeatureFactoryProvider(
      MockExtensionProviderFactory mockExtensionProviderFactory) {
    super(mockExtensionProviderFactory);
  }

  public String spi_getName() {
    return NAME;
  }

  public String spi_getExtensionType() {
    return WSAFeature.TYPE;
  }

  public WSAFeature.Provider spi_createFeature() throws FeatureException {

    Method method = null;
    Class<?>[] signature = new Class[]{};
    try {
      // Looked up on the generic interface, so the Method identifies the shared factory call.
      method =
          FeatureFactory.Provider.class.getMethod("spi_createFeature", signature);
    }
    catch(Exception ignoreEx) {
      // method stays null if the lookup fails
    }
    Object[] args = new Object[]{};
    try {
      // ClassCastException results if the factory's object is not a WSAFeature.Provider.
      return (WSAFeature.Provider)mockExtensionProviderFactory.createExtensionProvider(method, args);
    }
    catch (ExtensionException ex) {
      // The extension failure is wrapped to match the declared FeatureException.
      throw new FeatureException(ex);
    }
  }
}
