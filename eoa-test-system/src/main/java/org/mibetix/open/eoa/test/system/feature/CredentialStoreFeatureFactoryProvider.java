/*
 * Supplies credential store features in tests by handing their creation to the mock extension
 * provider factory kept by the superclass. Each call to spi_createFeature looks up the generic
 * spi_createFeature method by reflection. It then passes that Method and an empty argument array
 * to the factory and casts the result to the credential store provider type.
 */
package org.mibetix.open.eoa.test.system.feature;

import java.lang.reflect.Method;

import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.feature.FeatureException;
import org.mibetix.specification.eoa.ext.feature.FeatureFactory;
import org.mibetix.specification.eoa.ext.feature.auth.cstore.CredentialStoreFeature;
import org.mibetix.specification.eoa.ext.feature.auth.cstore.CredentialStoreFeatureFactory;

public class CredentialStoreFeatureFactoryProvider
    extends AbstractFeatureFactoryProvider
    implements CredentialStoreFeatureFactory.Provider {

  /**
   * Returned as the provider name; it differs from the names of the other test feature factories.
   */
  public static final String NAME =
      "credential-store-test";

  public CredentialStoreFeatureFactoryProvider(
      MockExtensionProviderFactory mockExtensionProviderFactory) {
    super(mockExtensionProviderFactory);
  }

  public String spi_getName() {
    return NAME;
  }

  public String spi_getExtensionType() {
    return CredentialStoreFeature.TYPE;
  }

  public CredentialStoreFeature.Provider spi_createFeature() throws FeatureException {

    Method method = null;
    Class<?>[] signature = new Class[]{};
    try {
      // The lookup is made on the generic FeatureFactory.Provider interface, so the Method names
      // the interface method, not this override.
      method =
          FeatureFactory.Provider.class.getMethod("spi_createFeature", signature);
    }
    catch(Exception ignoreEx) {
      // method stays null if the lookup fails
    }
    Object[] args = new Object[]{};
    try {
      // The cast throws ClassCastException if the factory returns an object that does not
      // implement the credential store provider type.
      return (CredentialStoreFeature.Provider)mockExtensionProviderFactory.createExtensionProvider(method, args);
    }
    catch (ExtensionException ex) {
      // Wrapping the error means callers only have to handle FeatureException.
      throw new FeatureException(ex);
    }
  }
}
