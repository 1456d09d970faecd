/*
 * Supplies metadata exchange features in tests, with creation handled by the mock extension
 * provider factory kept by the superclass. spi_createFeature resolves the generic no-argument
 * spi_createFeature method of FeatureFactory.Provider by reflection. It forwards that Method and
 * an empty argument array to the factory and casts the result to the metadata exchange provider
 * type.
 */
package org.mibetix.open.eoa.test.system.feature;

import java.lang.reflect.Method;

import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.feature.FeatureException;
import org.mibetix.specification.eoa.ext.feature.FeatureFactory;
import org.mibetix.specification.eoa.ext.feature.ws.mex.WSMexFeature;
import org.mibetix.specification.eoa.ext.feature.ws.mex.WSMexFeatureFactory;

public class WSMexFeatureFactoryProvider
    extends AbstractFeatureFactoryProvider
    implements WSMexFeatureFactory.Provider {

  /**
   * Returned by spi_getName; it is distinct from the names of the other test factories.
   */
  public static final String NAME =
      "ws-mex-test";

  public WSMexFeatureFactoryProvider(
      MockExtensionProviderFactory mockExtensionProviderFactory) {
    super(mockExtensionProviderFactory);
  }

  public String spi_getName() {
    return NAME;
  }

  public String spi_getExtensionType() {
    // Unlike the sibling factories, this returns a fixed string literal rather than a TYPE
    // constant from the feature interface.
    return "http://schemas.xmlsoap.org/ws/2004/09/mex/";
  }

  public WSMexFeature.Provider spi_createFeature() throws FeatureException {

    Method method = null;
    Class<?>[] signature = new Class[]{};
    try {
      method =
          FeatureFactory.Provider.class.getMethod("spi_createFeature", signature);
    }
    catch(Exception ignoreEx) {
      // method stays null if the lookup fails
    }
    Object[] args = new Object[]{};
    try {
      // The cast throws ClassCastException if the returned object is not a WSMexFeature.Provider.
      return (WSMexFeature.Provider)mockExtensionProviderFactory.createExtensionProvider(method, args);
    }
    catch (ExtensionException ex) {
      // Wrapping leaves FeatureException as the only checked exception thrown.
      throw new FeatureException(ex);
    }
  }
}
