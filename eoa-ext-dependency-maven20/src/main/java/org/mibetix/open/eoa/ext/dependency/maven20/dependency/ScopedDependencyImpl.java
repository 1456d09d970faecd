/*
 * Carries a dependency's file and coordinates plus a dependency trail string, which is stored as
 * given and returned unchanged by getDependencyTrail.
 */
package org.mibetix.open.eoa.ext.dependency.maven20.dependency;

import java.io.File;

import org.mibetix.specification.eoa.ext.dependency.maven20.MavenScopedDependency;

/**
 * Implementation of a {@link MavenScopedDependency}.
 * 
 */
public final class ScopedDependencyImpl extends AbstractDependency implements MavenScopedDependency {

	/**
	 * Set only in the constructor; it is null if the caller passes null.
	 */
	private String dependencyTrail;

	public ScopedDependencyImpl(File file, String organizationID, String artifactID, String version, String extension,
			String dependencyTrail) {
		super(file, organizationID, artifactID, version, extension);
		this.dependencyTrail = dependencyTrail;
	}

	@Override
	public String getDependencyTrail() {
		return dependencyTrail;
	}
}
