package org.mibetix.open.eoa.test.system.feature;

import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.ext.feature.FeatureFactory;

/**
 * Base of the test feature factory providers: each hands the creation of its feature provider to
 * the mock extension provider factory kept here.
 */
public abstract class AbstractFeatureFactoryProvider
    implements FeatureFactory.Provider {

  protected MockExtensionProviderFactory mockExtensionProviderFactory;

  public AbstractFeatureFactoryProvider(
      MockExtensionProviderFactory mockExtensionProviderFactory) {
    this.mockExtensionProviderFactory = mockExtensionProviderFactory;
  }
}
