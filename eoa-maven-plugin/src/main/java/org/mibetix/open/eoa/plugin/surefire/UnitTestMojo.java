package org.mibetix.open.eoa.plugin.surefire;

import java.io.File;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;

/**
 * Executes unit tests against a generic class file structure.
 *
 * @goal unit-test
 * @phase test
 */
public class UnitTestMojo extends AbstractSurefireMojo {

	/**
	 * Full path to the directory containing <i>system</i> tests.
	 *
	 * @parameter default-value="${project.build.testOutputDirectory}"
	 */
	 private File testClassesDirectory;
	 
	 /**
	  * Property used on command line invocations of the deployment container
	  * to specify the debug port. Ensure the debug port is passed correctly
	  * to the container since deployments (and their tests) will run in
	  * forked processes.
	  * 
	  * @parameter expression="${eoa.ut.debugPropertyName}" default-value="-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=4848"
	  * @required
	  */
	  private String debugPropertyName;

	/**
	 * {@inheritDoc}
	 */
	protected File getSystemTestClassesDirectory() {
		// If this directory does not exist, the base execute logs "No tests to run." and returns.
		return testClassesDirectory;
	}

	/**
	 * {@inheritDoc}
	 */
	protected File getTestReportsDirectory() {
		// Reports go straight into reportsDirectory, with no per-suite subdirectory.
		return reportsDirectory;
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean isIntegrationTest() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void execute() throws MojoExecutionException, MojoFailureException {
        // Returns before the basedir system property is set.
        if (skip) {
            getLog().info("Tests are skipped.");
            return;
        }
		
		/* We do this so that ${basedir} does not need to be specified
		 * on the command line. */
		System.setProperty("basedir", basedir.getAbsolutePath());

		super.execute();
	}

	/**
	 * Gets the command line argument used to specify the debug port
	 * for the deployment container.
	 * 
	 * @return The debug property name.
	 */
	protected String getDebugPropertyName() {
		return debugPropertyName;
	}
	
	/**
	 * This type of unit test does not have client tests.
	 */
	 protected File getClientTestClassesDirectory() {
		 // Always null, so no client test directory is ever passed to ClasspathHelper.
		 return null;
	 }
}
