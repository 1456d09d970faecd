/*
 * Supplies HTTP transport features in tests by passing creation to the mock extension provider
 * factory kept by the superclass. Each spi_createFeature call looks up the interface method
 * spi_createFeature, which takes no parameters, on FeatureFactory.Provider. It forwards that
 * Method with an empty argument array to the factory and casts the result to the HTTP transport
 * provider type.
 */
package org.mibetix.open.eoa.test.system.feature;

import java.lang.reflect.Method;

import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.feature.FeatureException;
import org.mibetix.specification.eoa.ext.feature.FeatureFactory;
import org.mibetix.specification.eoa.ext.feature.ws.transport.http.HTTPTransportFeature;
import org.mibetix.specification.eoa.ext.feature.ws.transport.http.HTTPTransportFeatureFactory;

public class HTTPTransportFeatureFactoryProvider
    extends AbstractFeatureFactoryProvider
    implements HTTPTransportFeatureFactory.Provider {

  /**
   * The name returned by spi_getName; it sets this factory apart from the other test feature
   * factories.
   */
  public static final String NAME =
      "http-transport-test";

  public HTTPTransportFeatureFactoryProvider(
          MockExtensionProviderFactory mockExtensionProviderFactory) {
    super(mockExtensionProviderFactory);
  }

  public String spi_getName() {
    return NAME;
  }

  public String spi_getExtensionType() {
    return HTTPTransportFeature.TYPE;
  }

  public HTTPTransportFeature.Provider spi_createFeature() throws FeatureException {

    Method method = null;
    Class<?>[] signature = new Class[]{};
    try {
      // Resolved on FeatureFactory.Provider with an empty signature, so the Method names the
      // generic no-argument method, not this override.
      method =
          FeatureFactory.Provider.class.getMethod("spi_createFeature", signature);
    }
    catch(Exception ignoreEx) {
      // method stays null if the lookup fails
    }
    Object[] args = new Object[]{};
    try {
      // The cast fails with ClassCastException if the factory's result does not implement
      // HTTPTransportFeature.Provider.
      return (HTTPTransportFeature.Provider)mockExtensionProviderFactory.createExtensionProvider(method, args);
    }
    catch (ExtensionException ex) {
      // Errors from the factory are wrapped so that only FeatureException leaves this method.
      throw new FeatureException(ex);
    }
  }
}
