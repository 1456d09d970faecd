/*
 * Marks a dependency as a Maven factory dependency; it adds no state and passes the file and
 * coordinates to the deployment-dependency base class.
 */
package org.mibetix.open.eoa.ext.dependency.maven20.dependency;

import java.io.File;

import org.mibetix.specification.eoa.ext.dependency.maven20.MavenFactoryDependency;

/**
 * Implementation of a {@link MavenFactoryDependency}.
 * 
 */
public class FactoryDependencyImpl extends AbstractDeploymentDependency implements MavenFactoryDependency {

	/**
	 * Each argument is forwarded as given, with no checks here.
	 */
	public FactoryDependencyImpl(File file, String organizationID, String artifactID, String version, String extension) {
		super(file, organizationID, artifactID, version, extension);
	}
}
