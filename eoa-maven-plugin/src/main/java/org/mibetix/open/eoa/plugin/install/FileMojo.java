package org.mibetix.open.eoa.plugin.install;

import java.io.File;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.installer.ArtifactInstallationException;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.artifact.ProjectArtifactMetadata;

/**
 * Installs file and, when given, the sources file into the local repository, using the current
 * project's groupId, artifactId, version and packaging.
 *
 * @goal install-file
 */
public class FileMojo extends AbstractInstallMojo {

	/**
	 * The pom installed with the file.
	 *
	 * @parameter expression="${pomFile}" default-value="${project.file}"
	 */
	private File pomFile;

	/**
	 * The file to install.
	 *
	 * @parameter expression="${file}"
	 * @required
	 */
	private File file;

	/**
	 * The sources file to install beside it, if any.
	 *
	 * @parameter expression="${sources}"
	 */
	private File sources;
	
	public void execute() throws MojoExecutionException {
		String groupId = project.getGroupId();
		String artifactId = project.getArtifactId();
		String version = project.getVersion();
		String packaging = project.getPackaging();

		Artifact artifact = artifactFactory.createArtifactWithClassifier(groupId, artifactId, version, packaging, null);
		// With this metadata attached, pomFile is installed as the pom of the artifact.
		artifact.addMetadata(new ProjectArtifactMetadata(artifact, pomFile));
	
		
		try {
			installer.install(file, artifact, localRepository);
		} catch (ArtifactInstallationException ae) {
			throw new MojoExecutionException(ae.toString());
		}

		// The sources file gets the "sources" classifier. If this install fails, the main file has
		// already been installed.
		if (sources != null) {
			Artifact source = artifactFactory.createArtifactWithClassifier(groupId, artifactId, version, packaging, "sources");
			
			try {
				installer.install(sources, source, localRepository);
			} catch (ArtifactInstallationException ae) {
				throw new MojoExecutionException(ae.toString());
			}
		}
	}
}
