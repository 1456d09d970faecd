/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext;

import java.util.List;
import java.util.Map;

import org.mibetix.specification.eoa.FeatureDependency;
import org.mibetix.specification.eoa.OtherDependency;
import org.mibetix.specification.eoa.ProvidedDependency;
import org.mibetix.specification.eoa.ScopedDependency;
import org.mibetix.specification.eoa.SharedDependency;

/** The dependencies of a factory deployment. */
public class ExtensionFactoryDependencies {
	private final List<ProvidedDependency> providedDependencies;
	private final List<SharedDependency> sharedDependencies;
	private final List<ScopedDependency> scopedDependencies;
	private final List<FeatureDependency> featureDependencies;
	private final Map<String, OtherDependency> otherDependencies;

	public ExtensionFactoryDependencies(List<ProvidedDependency> providedDependencies, List<SharedDependency> sharedDependencies,
			List<ScopedDependency> scopedDependencies, List<FeatureDependency> featureDependencies,
			Map<String, OtherDependency> otherDependencies) {
		this.providedDependencies = providedDependencies;
		this.sharedDependencies = sharedDependencies;
		this.scopedDependencies = scopedDependencies;
		this.featureDependencies = featureDependencies;
		this.otherDependencies = otherDependencies;
	}
}
