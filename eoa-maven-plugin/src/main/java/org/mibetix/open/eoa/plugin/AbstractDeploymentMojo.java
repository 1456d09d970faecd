package org.mibetix.open.eoa.plugin;

import java.io.File;
import java.util.List;

import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.logging.AbstractLogger;
import org.codehaus.plexus.logging.Logger;
import org.mibetix.open.eoa.plugin.surefire.cfg.Test;

/**
 * Base for mojos that work on a deployment project: its project, base directory, artifact
 * services and test configuration.
 */
public abstract class AbstractDeploymentMojo extends AbstractMojo {

	/**
	 * Plexus logger over the mojo's log, for the helpers that take one. Maven injects none into
	 * a mojo.
	 */
	protected Logger logger = new AbstractLogger(Logger.LEVEL_DEBUG, "eoa") {
		public boolean isDebugEnabled() {
			return getLog().isDebugEnabled();
		}

		public void debug(String message, Throwable throwable) {
			getLog().debug(message, throwable);
		}

		public void info(String message, Throwable throwable) {
			getLog().info(message, throwable);
		}

		public void warn(String message, Throwable throwable) {
			getLog().warn(message, throwable);
		}

		public void error(String message, Throwable throwable) {
			getLog().error(message, throwable);
		}

		public void fatalError(String message, Throwable throwable) {
			getLog().error(message, throwable);
		}

		public Logger getChildLogger(String name) {
			return this;
		}
	};

	/**
	 * Base directory of the project.
	 * 
	 * @parameter expression="${basedir}"
	 * @required
	 * @readonly
	 */
	protected File basedir;

	/**
	 * @parameter expression="${project}"
	 * @required
	 * @readonly
	 */
	protected MavenProject project;

	/**
	 * @component
	 * @readonly
	 */
	protected ArtifactFactory artifactFactory;

	/**
	 * @component
	 * @readonly
	 */
	protected ArtifactResolver artifactResolver;

	/**
	 * @parameter expression="${localRepository}"
	 * @required
	 * @readonly
	 */
	protected ArtifactRepository localRepository;

	/**
	 * @parameter expression="${project.remoteArtifactRepositories}"
	 * @required
	 * @readonly
	 */
	protected List<?> remoteRepositories;

	/**
	 * Test dependencies made available to the system and client tests. When left out, every
	 * test-scoped dependency is used.
	 * 
	 * @parameter
	 */
	protected Test test;

	/**
	 * Set this to 'true' to skip running tests.
	 * 
	 * @parameter expression="${maven.test.skip}" default-value="false"
	 */
	protected boolean skip;

	/**
	 * Gets the command line argument that gives the forked deployment its debug port.
	 * 
	 * @return The debug property name.
	 */
	protected abstract String getDebugPropertyName();
}
