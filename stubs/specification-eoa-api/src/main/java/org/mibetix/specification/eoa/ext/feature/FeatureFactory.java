/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature;

import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.system.server.Feature;

/** Builds features: one per server start. */
public abstract class FeatureFactory extends ExtensionFactory {
	/** What the factory's provider implements. */
	public interface Provider extends ExtensionFactory.Provider {
		Feature.Provider spi_createFeature() throws FeatureException;
	}

	/** A new feature around the provider's feature provider, of the feature class whose Provider it implements. */
	public Feature createFeature() throws FeatureException {
		Feature.Provider featureProvider = ((Provider) provider).spi_createFeature();
		Class<?> type = providerInterface(featureProvider.getClass(), Feature.class);
		if (type == null) {
			throw new FeatureException(featureProvider.getClass().getName() + " implements the Provider of no concrete feature");
		}
		try {
			return (Feature) type.getEnclosingClass().getConstructor(ExtensionFactory.class, type).newInstance(this, featureProvider);
		} catch (ReflectiveOperationException e) {
			throw new FeatureException(e);
		}
	}
}
