package org.mibetix.open.eoa.ext.dependency.maven20.dependency;

import java.io.File;

import org.mibetix.specification.eoa.FeatureDependency;

/**
 * Implementation of a {@link FeatureDependency}: a factory dependency that may be optional.
 * 
 */
public final class FeatureDependencyImpl extends FactoryDependencyImpl implements FeatureDependency {

	private boolean isRequired;

	/**
	 * Whether the feature is required is fixed at construction; there is no setter.
	 */
	public FeatureDependencyImpl(File file, String organizationID, String artifactID, String version, String extension,
			boolean isRequired) {
		super(file, organizationID, artifactID, version, extension);
		this.isRequired = isRequired;
	}

	public boolean isRequired() {
		return isRequired;
	}
}
