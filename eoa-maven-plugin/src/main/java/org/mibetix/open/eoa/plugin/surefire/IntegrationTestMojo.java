package org.mibetix.open.eoa.plugin.surefire;

import java.io.File;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.mibetix.open.eoa.plugin.util.FileFilterImpl;

/**
 * Executes integration tests.
 *
 * @goal integration-test
 * @phase integration-test
 */
public class IntegrationTestMojo extends AbstractSurefireMojo {

	/**
	 * Name of the top level directory under target/it/ 
	 * containing the tests to be executed during the integration-
	 * test phase. If the value of suiteName equals <i>all</i>,
	 * all test suites under target/it/ will be executed.
	 * 
	 * @parameter expression="${eoa.it.suite}"
	 * @required
	 */
	private String suiteName;
	
	/**
	 * Property used on command line invocations of the deployment container
	 * to specify the debug port. Ensure the debug port is passed correctly
	 * to the container since deployments (and their tests) will run in
	 * forked processes.
	 * 
	 * @parameter expression="${eoa.it.debugPropertyName}" default-value="-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=4848"
	 * @required
	 */
	private String debugPropertyName;
	
	/**
	 * Property used on command line invocations of the client container
	 * to specify the debug port. Ensure the debug port is passed correctly
	 * to the container since client applications (and their tests) will run in
	 * forked processes.
	 * 
	 * @parameter expression="${eoa.it.clientDebugPropertyName}" default-value="-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=4949"
	 * @required
	 */
	private String clientDebugPropertyName;
	
	/**
	 * Full path to the <i>system</i> directory containing the tests to be
	 * executed for this particular suite.
	 */
	private File system;
	
	/**
	 * {@inheritDoc}
	 */
	protected boolean isIntegrationTest() {
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void execute() throws MojoExecutionException, MojoFailureException {
        // Returns before the basedir system property is set.
        if (skip) {
            getLog().info("tests skipped. not compiling sources");
            return;
        }
		
		/* We do this so that ${basedir} does not need to be specified
		 * on the command line. */
		System.setProperty("basedir", basedir.getAbsolutePath());
		
		// Expected layout is target/it/<suite>/system/test-classes, with an optional
		// <suite>/client/test-classes.
		File it = new File(basedir, "target/it/");

		// A missing target/it directory is not an error, whatever suiteName is set to.
		if (!it.exists() || !it.isDirectory()) {
			getLog().info("no tests to execute");
		}
		else {
			System.out.println(LINE_BREAK + "executing integration tests");
			
			// Case-sensitive. A suite directory literally named "all" cannot be selected on its
			// own.
			if (suiteName.equals("all")) {
				File[] suites = it.listFiles(new FileFilterImpl());

				for (int i = 0; i < suites.length; i++) {
					File suite = suites[i];

					// Every entry the filter admits must be a directory, or the whole build stops.
					if (!suite.isDirectory()) {
						throw new MojoExecutionException("Invalid directory structure.");
					}

					System.out.println(LINE_BREAK + "processing " + suite.getName());
					
					// Must be set before super.execute, because every directory getter derives
					// from it. Suites run in listFiles order, and the first failing suite stops
					// the rest.
					system = new File(suite, "system/");

					if (!system.exists() || !system.isDirectory()) {
						throw new MojoExecutionException("Invalid directory structure.");
					}

					super.execute();
				}
			}
			else {
				File suite = new File(it, suiteName + "/");

				if (!suite.exists() || !suite.isDirectory()) {		
					throw new MojoExecutionException(
							"Value '" + suiteName + "' specified for parameter 'maven.surefire.it.suite' is invalid."
							+ " Directory '" + suite.getAbsolutePath() + "' does not exist.");
				}

				System.out.println(LINE_BREAK + "processing " + suite.getName());
				
				system = new File(suite, "system/");

				if (!system.exists() || !system.isDirectory()) {
					throw new MojoExecutionException("Invalid directory structure.");
				}

				super.execute();
			}
		}
	}
	
    /**
	 * {@inheritDoc}
     */
	protected File getSystemTestClassesDirectory() {
		// For example, target/it/foo/system/test-classes.
		return new File(system, "test-classes/");
	}
	
    /**
	 * {@inheritDoc}
     */
	protected File getClientTestClassesDirectory() {
		// Returns null when the suite has no client/test-classes directory.
		File suite = system.getParentFile();
		
		File client = new File(suite, "client/test-classes/");
		
		if (client.exists() && client.isDirectory()) {
			return client;
		}
		else {
			return null;
		}
	} 
	
    /**
	 * {@inheritDoc}
     */
	protected File getTestReportsDirectory() {
		// For suite foo, reports go to reportsDirectory/it/foo/system, so suites do not overwrite
		// each other.
		String suite = system.getParentFile().getName();
		String relativePath = "it/" + suite + "/system/";
		
		return new File(reportsDirectory, relativePath);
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
	 * Gets the command line argument used to specify the debug port
	 * for a client container.
	 * 
	 * @return The client debug property name.
	 */
	protected String getClientDebugPropertyName() {
		return clientDebugPropertyName;
	}
}
