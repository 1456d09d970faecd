/*
 * Marks a dependency as a Maven provided dependency; it adds no state and passes the file and
 * coordinates to the base class.
 */
package org.mibetix.open.eoa.ext.dependency.maven20.dependency;

import java.io.File;

import org.mibetix.specification.eoa.ext.dependency.maven20.MavenProvidedDependency;

/**
 * Implementation of a {@link MavenProvidedDependency}.
 * 
 */
public final class ProvidedDependencyImpl extends AbstractDependency implements MavenProvidedDependency {

	/**
	 * Each argument is forwarded as given, with no checks here.
	 */
	public ProvidedDependencyImpl(File file, String organizationID, String artifactID, String version, String extension) {
		super(file, organizationID, artifactID, version, extension);
	}
}
