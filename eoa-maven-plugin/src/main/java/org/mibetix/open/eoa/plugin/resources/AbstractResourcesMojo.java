package org.mibetix.open.eoa.plugin.resources;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.maven.model.Resource;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.codehaus.plexus.util.DirectoryScanner;
import org.codehaus.plexus.util.FileUtils;

/**
 * Base for mojos that copy resources.
 */
public abstract class AbstractResourcesMojo extends AbstractMojo {

	/**
	 * Copies the files of each resource, with its includes and excludes, to its targetPath under
	 * outputDirectory. A resource whose directory does not exist is skipped.
	 */
	protected void copyResources(List<?> resources, File outputDirectory)
			throws MojoExecutionException {
		for (Object resourceObj : resources) {
			Resource resource = (Resource) resourceObj;
			File directory = new File(resource.getDirectory());

			if (!directory.isDirectory()) {
				continue;
			}

			File target = resource.getTargetPath() == null ? outputDirectory
					: new File(outputDirectory, resource.getTargetPath());

			DirectoryScanner scanner = new DirectoryScanner();
			scanner.setBasedir(directory);
			if (!resource.getIncludes().isEmpty()) {
				scanner.setIncludes((String[]) resource.getIncludes().toArray(new String[0]));
			}
			scanner.setExcludes((String[]) resource.getExcludes().toArray(new String[0]));
			scanner.addDefaultExcludes();
			scanner.scan();

			for (String name : scanner.getIncludedFiles()) {
				try {
					FileUtils.copyFile(new File(directory, name), new File(target, name));
				} catch (IOException ie) {
					throw new MojoExecutionException("Error copying resource " + name + ". " + ie);
				}
			}
		}
	}
}
