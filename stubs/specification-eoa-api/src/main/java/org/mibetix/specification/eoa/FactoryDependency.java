/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa;

import java.util.List;
import java.util.Map;

/** A factory (or feature) deployment the system depends on. */
public interface FactoryDependency extends Dependency {
	/** Deployed before the factory itself. */
	List<FeatureDependency> getFeatureDependencies();

	List<ProvidedDependency> getProvidedDependencies();

	List<SharedDependency> getSharedDependencies();

	List<ScopedDependency> getScopedDependencies();

	/** Keyed by versionless ref. */
	Map<String, OtherDependency> getOtherDependencies();
}
