package org.mibetix.open.eoa.aspect.plugin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.maven.archiver.MavenArchiveConfiguration;
import org.apache.maven.archiver.MavenArchiver;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.ArtifactUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectHelper;
import org.codehaus.plexus.archiver.ArchiverException;
import org.codehaus.plexus.archiver.jar.JarArchiver;
import org.codehaus.plexus.util.FileUtils;

/**
 * This mojo creates a source jar from source elements of the project and its
 * listed dependencies.
 * 
 * @goal source
 * 
 * @requiresProject
 * @requiresDependencyResolution
 */
public class SourceMojo extends AbstractMojo {

	/**
	 * The working directory for source files.
	 * 
	 * @parameter default-value="${project.build.directory}/sources"
	 */
	private String workDirectory;

	/**
	 * The projectHelper for attaching artifact
	 * 
	 * @component
	 */
	private MavenProjectHelper projectHelper;

	/**
	 * The output directory into which to place the source jar
	 * 
	 * 
	 * @parameter default-value="${project.build.directory}"
	 * @required
	 */
	private String outputDirectory;

	/**
	 * the final name for generated jar.
	 * 
	 * @parameter default-value="${project.build.finalName}"
	 */
	private String finalName;

	/**
	 * anything in the dependencies list will have it's corresponding source
	 * included.
	 * 
	 * @parameter
	 */
	private Dependency[] dependencies;

	/**
	 * The project whose project files to package.
	 * 
	 * @parameter default-value="${project}"
	 */
	private MavenProject project;

	/**
	 * Maven archive configuration
	 * 
	 * @parameter
	 */
	private MavenArchiveConfiguration archive = new MavenArchiveConfiguration();

	private File outputDir;

	private File workDir;

	private File tempDir = new File(System.getProperty("java.io.tmpdir"));

	/**
	 * Only Java and AspectJ source files are taken from source roots and unpacked jars.
	 */
	private static final String[] INCLUDES = { "**/*.java", "**/*.aj" };

	/**
	 * implementation of JarArchiver for source attachments.
	 * 
	 * @component role="org.codehaus.plexus.archiver.Archiver"
	 *            role-hint="sources"
	 */
	private JarArchiver jarArchiver;

	public void execute() throws MojoExecutionException {

		getLog().info(" ======= SourceMojo settings =======");
		getLog().info("workDirectory[" + workDirectory + "]");
		getLog().info("outputDirectory[" + outputDirectory + "]");
		getLog().info("finalName[" + finalName + "]");
		getLog().info("dependencies[" + dependencies + "]");

		// With no dependencies configured nothing is built, not even a jar of the project's own
		// sources.
		if (dependencies == null) {
			return;
		}

		// For example, finalName "app-1.0" gives "app-1.0-sources.jar" in the output directory.
		File sourceAttachment = new File(getOutputDir(), finalName
				+ "-sources.jar");
		MavenArchiver archiver = new MavenArchiver();

		try {
			archiver.setArchiver(jarArchiver);
			archiver.setOutputFile(sourceAttachment);

			jarArchiver.addDirectory(getWorkDir());

			archiver.createArchive(project, archive);

		} catch (Exception ex) {
			throw new MojoExecutionException("Error assembling source attachment. ", ex);
		}

		// find sources for currently building jar
		getLog().info("adding sources from main project");
		Iterator<?> sourceRoots = project.getCompileSourceRoots().iterator();
		while (sourceRoots.hasNext()) {
			File sourceDirectory = new File((String) sourceRoots.next());
			// Source roots that do not exist on disk are skipped.
			if (sourceDirectory.exists()) {
				try {
					jarArchiver.addDirectory(sourceDirectory, INCLUDES,
							FileUtils.getDefaultExcludes());
				} catch (ArchiverException ae) {
					throw new MojoExecutionException("Error assembling source attachment. ", ae);
				}
			}
		}

		// for each dependency defined, grab it's corresponding project source.
		for (Dependency dependency : dependencies) {

			String groupID = dependency.getGroupId();
			String artifactID = dependency.getArtifactId();
			// Artifacts are matched as "groupId:artifactId", so the configured dependency needs no
			// version.
			String key = ArtifactUtils.versionlessKey(groupID, artifactID);

			Artifact artifact = (Artifact) project.getArtifactMap().get(key);
			if (artifact == null) {
				// A dependency absent from the project is only logged; the remaining dependencies
				// are still processed.
				getLog().error("dependency " + key + " not defined on project");
			} else {
				getLog().info("adding sources for dependency " + key);
				if (artifact.getFile() != null) {
					String jarName = null;
					// Snapshot lookups use the base version, not the resolved timestamped
					// version, for example "core-1.2-SNAPSHOT-sources.jar"; a release "core" 1.2
					// gives "core-1.2-sources.jar". The jar is looked up beside the resolved
					// artifact file.
					if (artifact.isSnapshot()) {
						jarName = artifactID + "-" + artifact.getBaseVersion() + "-sources.jar";
					} else {
						jarName = artifactID + "-" + artifact.getVersion()
								+ "-sources.jar";
					}
					File sourcesJar = new File(artifact.getFile().getParent(),
							jarName);
					if (sourcesJar.exists()) {
						// explode contents of jar into current archiver
						unpackArchive(sourcesJar);
					} else {
						getLog().error("sources file " + sourcesJar + " not found");
					}
				} else {
					getLog().error("dependency " + key + " has no associated file");
				}
			}

		}

		try {
			archiver.createArchive(project, archive);
			// The jar is attached with type "java-source" and classifier "sources".
			projectHelper.attachArtifact(project, "java-source", "sources",
					sourceAttachment);
		} catch (Exception ex) {
			throw new MojoExecutionException("Error assembling source attachment. ", ex);
		}
	}

	protected File getOutputDir() {
		if (this.outputDir == null) {
			this.outputDir = new File(outputDirectory);
			if (!this.outputDir.exists()) {
				// mkdir creates only the last path element, so the parent directory must already
				// exist.
				this.outputDir.mkdir();
			}
		}
		return this.outputDir;
	}

	protected File getWorkDir() {
		if (this.workDir == null) {
			this.workDir = new File(workDirectory);
			if (!this.workDir.exists()) {
				this.workDir.mkdir();
			}
		}
		return this.workDir;
	}

	private void unpackArchive(File archive) throws MojoExecutionException {

		// A fresh UUID-named directory per sources jar keeps entries from different dependencies
		// from overwriting each other before they are added.
		File target = new File(tempDir, "source-plugin-" + UUID.randomUUID().toString());
		target.deleteOnExit();
		target.mkdir();

		ZipFile zipFile = null;
		try {

			zipFile = new ZipFile(archive);
			String targetPath = target.getCanonicalPath();
			for (Enumeration<?> entries = zipFile.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();

				// The canonical path must equal the target or sit below it, so an entry whose name
				// resolves outside the target (for example "../x.java") aborts the whole unpack.
				File file = new File(target, File.separator + entry.getName());
				String filePath = file.getCanonicalPath();
				if (!filePath.equals(targetPath)
						&& !filePath.startsWith(targetPath + File.separator)) {
					throw new IOException("zip entry " + entry.getName()
							+ " is outside of target directory");
				}
				// Directory entries are only created; they carry no content to copy.
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file's folders are created even when the jar holds no entries for them.
				file.getParentFile().mkdirs();
				InputStream in = null;
				OutputStream out = null;
				try {
					in = zipFile.getInputStream(entry);
					out = new BufferedOutputStream(new FileOutputStream(file));
					byte[] buffer = new byte[4096];
					int length = 0;
					// The first pass writes zero bytes because length starts at 0; the loop ends
					// when read returns -1 at end of stream.
					while (length >= 0) {
						out.write(buffer, 0, length);
						length = in.read(buffer);
					}
				} finally {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				}

			}
		} catch (Exception ex) {
			throw new MojoExecutionException("Error assembling source attachment. ", ex);
		} finally {
			if (zipFile != null) {
				try {
					// A failure to close is ignored so it cannot replace an exception already
					// thrown.
					zipFile.close();
				} catch (IOException ignore) {
				}
			}
		}

		try {
			jarArchiver.addDirectory(target, INCLUDES, FileUtils
					.getDefaultExcludes());
		} catch (ArchiverException ae) {
			throw new MojoExecutionException("Error assembling source attachment. ", ae);
		}
	}

}
