package org.mibetix.open.eoa.plugin.resources;

import java.io.File;
import java.util.List;

import org.apache.maven.plugin.MojoExecutionException;

/**
 * Expanded test resources mojo.
 *
 * @goal test-resources
 * @phase process-test-resources
 */
public class TestResourcesMojo extends AbstractResourcesMojo {
	/**
	 * Directory to which class resources are copied.
	 *
	 * @parameter default-value="${project.build.testOutputDirectory}"
	 * @required
	 */
	private File outputDirectory;

	/**
	 * <i>testResources</i> specified in the pom. 
	 *
	 * @parameter default-value="${project.testResources}"
	 * @required
	 * @readonly
	 */
	private List<?> resources;

	/**
	 * Copies the pom's testResources into outputDirectory.
	 */
	public void execute() throws MojoExecutionException {
		copyResources(resources, outputDirectory);
	}

}
