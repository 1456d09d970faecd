/*
 * Supplies database server features in tests through the mock extension provider factory kept by
 * the superclass. spi_createFeature resolves the no-argument spi_createFeature method of
 * FeatureFactory.Provider by reflection. It gives the factory that Method and an empty argument
 * array, then casts the returned object to the database server provider type.
 */
package org.mibetix.open.eoa.test.system.feature;

import java.lang.reflect.Method;

import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.feature.FeatureException;
import org.mibetix.specification.eoa.ext.feature.FeatureFactory;
import org.mibetix.specification.eoa.ext.feature.db.server.DBServerFeature;
import org.mibetix.specification.eoa.ext.feature.db.server.DBServerFeatureFactory;

public class DBServerFeatureFactoryProvider
    extends AbstractFeatureFactoryProvider
    implements DBServerFeatureFactory.Provider {

  /**
   * Reported by spi_getName; it is distinct from the names of the other test feature factories.
   */
  public static final String NAME =
    "db-server-test";

  public DBServerFeatureFactoryProvider(
      MockExtensionProviderFactory mockExtensionProviderFactory) {
    super(mockExtensionProviderFactory);
  }

  public String spi_getName() {
    return NAME;
  }

  public String spi_getExtensionType() {
    return DBServerFeature.TYPE;
  }

  public DBServerFeature.Provider spi_createFeature() throws FeatureException {

    Method method = null;
    Class<?>[] signature = new Class[]{};
    try {
      // Looked up on the interface rather than this class, so the Method describes the generic
      // factory call.
      method =
          FeatureFactory.Provider.class.getMethod("spi_createFeature", signature);
    }
    catch(Exception ignoreEx) {
      // method stays null if the lookup fails
    }
    Object[] args = new Object[]{};
    try {
      // A returned object that is not a DBServerFeature.Provider causes a ClassCastException here.
      return (DBServerFeature.Provider)mockExtensionProviderFactory.createExtensionProvider(method, args);
    }
    catch (ExtensionException ex) {
      // ExtensionException is rethrown as FeatureException to fit the declared signature.
      throw new FeatureException(ex);
    }
  }
}
