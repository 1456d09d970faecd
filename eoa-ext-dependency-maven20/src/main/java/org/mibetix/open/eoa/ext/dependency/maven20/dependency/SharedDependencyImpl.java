/*
 * Carries a dependency's file and coordinates plus a required flag, which is fixed at construction
 * and reported by isRequired.
 */
package org.mibetix.open.eoa.ext.dependency.maven20.dependency;

import java.io.File;

import org.mibetix.specification.eoa.ext.dependency.maven20.MavenSharedDependency;

/**
 * Implementation of a {@link MavenSharedDependency}.
 * 
 */
public final class SharedDependencyImpl extends AbstractDependency implements MavenSharedDependency {

	/**
	 * Never changed after the constructor, so each instance keeps the flag it was built with.
	 */
	private boolean isRequired;

	public SharedDependencyImpl(File file, String organizationID, String artifactID, String version, String extension,
			boolean isRequired) {
		super(file, organizationID, artifactID, version, extension);
		this.isRequired = isRequired;
	}

	@Override
	public boolean isRequired() {
		return isRequired;
	}
}
