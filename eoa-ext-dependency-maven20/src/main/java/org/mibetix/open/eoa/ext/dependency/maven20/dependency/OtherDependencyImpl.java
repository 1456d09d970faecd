/*
 * Marks a dependency as a Maven "other" dependency; it adds no state and passes the file and
 * coordinates to the base class.
 */
package org.mibetix.open.eoa.ext.dependency.maven20.dependency;

import java.io.File;

import org.mibetix.specification.eoa.ext.dependency.maven20.MavenOtherDependency;

/**
 * Implementation of a {@link MavenOtherDependency}.
 * 
 */
public final class OtherDependencyImpl extends AbstractDependency implements MavenOtherDependency {

	/**
	 * Arguments are forwarded unchanged.
	 */
	public OtherDependencyImpl(File file, String organizationID, String artifactID, String version, String extension) {
		super(file, organizationID, artifactID, version, extension);
	}
}
