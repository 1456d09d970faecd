/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.dependency.maven20;

import java.io.File;

import org.mibetix.specification.eoa.Dependency;
import org.mibetix.specification.eoa.SystemDependencies;
import org.mibetix.specification.eoa.ext.ExtensionException;

/** Models the system's dependencies with Maven. */
public abstract class MavenDependencyManager {
	/** Starts the manager with a Maven user settings file. */
	public abstract void init(File settings) throws ExtensionException;

	public abstract void destroy();

	/** Reads the system POM. */
	public abstract SystemDependencies modelSystemDependencies(File projectDescriptor) throws ExtensionException;

	/** Resolves one artifact; its getFile() is the resolved file. */
	public abstract Dependency resolveDependency(String organizationID, String artifactID, String version, String extension)
		throws ExtensionException;
}
