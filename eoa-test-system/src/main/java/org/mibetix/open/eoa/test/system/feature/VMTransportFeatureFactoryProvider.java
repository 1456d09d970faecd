/*
 * Supplies VM transport features in tests, with creation done by the mock extension provider
 * factory held in the superclass. spi_createFeature resolves the generic no-argument
 * spi_createFeature method on FeatureFactory.Provider by reflection. It hands that Method and an
 * empty argument array to the factory, then casts the result to the VM transport provider type.
 */
package org.mibetix.open.eoa.test.system.feature;

import java.lang.reflect.Method;

import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.feature.FeatureException;
import org.mibetix.specification.eoa.ext.feature.FeatureFactory;
import org.mibetix.specification.eoa.ext.feature.ws.transport.vm.VMTransportFeature;
import org.mibetix.specification.eoa.ext.feature.ws.transport.vm.VMTransportFeatureFactory;

public class VMTransportFeatureFactoryProvider
    extends AbstractFeatureFactoryProvider
    implements VMTransportFeatureFactory.Provider {

  /**
   * Returned by spi_getName; it differs from the names used by the other test feature factories.
   */
  public static final String NAME =
      "vm-transport-test";

  public VMTransportFeatureFactoryProvider(
      MockExtensionProviderFactory mockExtensionProviderFactory) {
    super(mockExtensionProviderFactory);
  }

  public String spi_getName() {
    return NAME;
  }

  public String spi_getExtensionType() {
    return VMTransportFeature.TYPE;
  }

  public VMTransportFeature.Provider spi_createFeature() throws FeatureException {

    Method method = null;
    Class<?>[] signature = new Class[]{};
    try {
      // The Method is taken from the generic interface with an empty parameter list, not from this
      // class.
      method =
          FeatureFactory.Provider.class.getMethod("spi_createFeature", signature);
    }
    catch(Exception ignoreEx) {
      // method stays null if the lookup fails
    }
    Object[] args = new Object[]{};
    try {
      // If the factory returns something other than a VMTransportFeature.Provider, this cast
      // throws ClassCastException.
      return (VMTransportFeature.Provider)mockExtensionProviderFactory.createExtensionProvider(method, args);
    }
    catch (ExtensionException ex) {
      // Rewrapping keeps FeatureException as the only checked exception callers see.
      throw new FeatureException(ex);
    }
  }
}
