/*
 * Base for goals that build a distribution: execute logs the shared settings and hands control to
 * the subclass's assemble, which can use the helpers here. getOutputDir and getWorkDir create and
 * cache their directories on first use. unpackJarWithDependencies copies the jar entries of a zip
 * into a target folder and rejects any entry whose path resolves outside it.
 * writeEmbeddedRepository lays out resolved artifacts in standard repository layout under a given
 * folder, adding sources jars, expanded folders and the pom chain found in the local repository.
 * It relies on the injected factories, resolver, project builder and localRepository being set.
 */
package org.mibetix.open.eoa.system.plugin.assembly;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.ArtifactUtils;
import org.apache.maven.artifact.factory.ArtifactFactory;
import org.apache.maven.artifact.metadata.ArtifactMetadataSource;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.artifact.repository.ArtifactRepositoryFactory;
import org.apache.maven.artifact.repository.layout.ArtifactRepositoryLayout;
import org.apache.maven.artifact.resolver.ArtifactCollector;
import org.apache.maven.artifact.resolver.ArtifactResolver;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectBuilder;
import org.apache.maven.project.MavenProjectHelper;
import org.codehaus.plexus.archiver.manager.ArchiverManager;
import org.codehaus.plexus.util.FileUtils;

public abstract class DistributionMojo extends AbstractMojo {

    /**
     * @parameter default-value="${project}"
     * @required
     * @readonly
     */
    protected MavenProject project;

    /**
     * @parameter default-value="${project.artifact}"
     * @required
     * @readonly
     */
    protected Artifact artifact;

    /**
     * @component
     * @required
     * @readonly
     */
    protected ArtifactResolver artifactResolver;

    /**
     * Working directory.
     *
     * @parameter default-value="${project.build.directory}"
     * @required
     */
    protected String workDirectory;

    /**
     * @component
     * @required
     * @readonly
     */
    protected MavenProjectHelper projectHelper;

    /**
     * Directory where the JAR file will be created.
     *
     * @parameter default-value="${project.build.directory}"
     * @required
     */
    protected String outputDirectory;

    /**
     * The project base directory.
     *
     * @parameter default-value="${basedir}"
     * @required
     */
    protected File basedir;

    /**
     * Name of the generated JAR.
     *
     * @parameter default-value="${project.build.finalName}"
     * @required
     */
    protected String finalName;

    /**
     * @component
     * @required
     * @readonly
     */
    protected ArchiverManager archiverManager;

    /**
     * @component
     */
    protected ArtifactRepositoryFactory artifactRepositoryFactory;

    /**
     * @component
     */
    protected ArtifactRepositoryLayout defaultArtifactRepositoryLayout;

    /**
     * @component
     * @required
     * @readonly
     */
    protected ArtifactFactory artifactFactory;

    /**
     * @parameter default-value="${localRepository}"
     * @required
     * @readonly
     */
    protected ArtifactRepository localRepository;

    /**
     * @component
     * @required
     * @readonly
     */
    protected MavenProjectBuilder projectBuilder;

    /**
     * @component
     * @readonly
     */
    protected ArtifactMetadataSource metadataSource;

    /**
     * @component
     * @readonly
     */
    protected ArtifactCollector artifactCollector;

    /**
     * Cached by getOutputDir; null until the first call.
     */
    private File outputDir;

    /**
     * Cached by getWorkDir; null until the first call.
     */
    private File workDir;

    /**
     * Temporary directory made available to subclasses.
     */
    protected File tempDir = new File(System.getProperty("java.io.tmpdir"));

    /**
     * Include pattern matching every path, for subclasses adding directories to an archiver.
     */
    protected static final String[] INCLUDES = new String[] { "**/**" };

    /**
     * Plexus default exclude patterns, computed once when the class loads and shared by
     * subclasses.
     */
    protected static final String[] EXCLUDES = FileUtils.getDefaultExcludes();


    public void execute() throws MojoExecutionException {

        this.getLog().info(" ======= DistributionMojo settings =======" );

        this.getLog().info("workDirectory[" + workDirectory + "]" );
        this.getLog().info("outputDirectory[" + outputDirectory + "]" );
        this.getLog().info("finalName[" + finalName + "]" );

        // The subclass does all the work; the settings above are only logged.
        assemble();
    }

    protected abstract void assemble() throws MojoExecutionException;

    /**
     * Resolves outputDirectory once and caches it; mkdir creates only the last path element, and
     * its result is not checked.
     */
    protected File getOutputDir() {

        if (outputDir == null) {

            outputDir = new File(outputDirectory);
            if (!outputDir.exists()) {
                outputDir.mkdir();
            }
        }

        return outputDir;
    }

    protected File getWorkDir() {

        if (workDir == null) {

            workDir = new File(workDirectory);
            if (!workDir.exists()) {
                workDir.mkdir();
            }
        }

        return workDir;
    }

    /**
     * Extracts each non-directory entry whose name ends in "jar" from the zip at source into
     * target, keeping the entry's relative path, so a zip of stored jars yields those jars on
     * disk. Any failure, including one on a single entry, is rethrown as MojoExecutionException,
     * and the zip is closed in finally either way.
     */
    protected void unpackJarWithDependencies(File source, File target) throws MojoExecutionException {
        
        ZipFile zipFile = null;

        try {

            zipFile = new ZipFile(source);

            Enumeration<?> entries = zipFile.entries();

            while (entries.hasMoreElements()) {

                ZipEntry entry = (ZipEntry) entries.nextElement();

                if (entry.isDirectory()) {

                    continue;
                }

                if (entry.getName().endsWith("jar")) {

                    File file = new File(target, File.separator + entry.getName());

                    // The canonical target gets a trailing separator so that a sibling such as
                    // /out-old cannot pass a prefix test against /out.
                    String targetPath = target.getCanonicalPath();
                    if (!targetPath.endsWith(File.separator)) {
                        targetPath = targetPath + File.separator;
                    }

                    // An entry name such as ../x.jar canonicalises to a path outside target and
                    // aborts the whole extraction.
                    if (!file.getCanonicalPath().startsWith(targetPath)) {

                        throw new IOException("Entry " + entry.getName() + " resolves outside of " + target);
                    }

                    InputStream in = null;
                    OutputStream out = null;

                    try {

                        in = zipFile.getInputStream(entry);
                        // Entries may sit in subfolders, so parent folders are created before the
                        // output stream is opened.
                        file.getParentFile().mkdirs();
                        out = new BufferedOutputStream(new FileOutputStream(file));

                        byte[] buffer = new byte[4096];

                        // Starting at zero makes the first write empty; the loop then alternates
                        // read and write and stops when read returns -1 at end of stream.
                        int length = 0;

                        while ((length >= 0)) {

                            out.write(buffer, 0, length);

                            length = in.read(buffer);
                        }

                    } finally {

                        // Both streams close in finally even when copying throws, and the
                        // exception still reaches the outer catch.
                        if (in != null) {

                            in.close();
                        }

                        if (out != null) {

                            out.close();
                        }
                    }
                }
            }
        } catch (Exception ex) {

            throw new MojoExecutionException("Error assembling distribution. " + ex);
        } finally {

            if (zipFile != null) {

                // A failure on close is ignored so it cannot replace the outcome of the
                // extraction.
                try { zipFile.close(); } catch (IOException ignore) { }

            }
        }
    }

    /**
     * Copies each artifact's file to the path the default layout gives inside repositoryDir. A
     * sibling sources jar and a sibling .expanded folder are copied beside it when present. For
     * non-pom artifacts, the pom and every parent pom found in the local repository are copied
     * too. Any failure propagates to the caller.
     */
    protected void writeEmbeddedRepository(File repositoryDir, Set<Artifact> artifacts) throws Exception {

        this.getLog().info("building repository ...");

        // The repository factory takes a URL, so the folder is passed as its file: URL.
        String repositoryURL = repositoryDir.toURI().toURL().toString();

        ArtifactRepository embeddedRepo = artifactRepositoryFactory.createArtifactRepository(
                "local", repositoryURL, defaultArtifactRepositoryLayout, null, null);

        for (Artifact artifact : artifacts) {

            String groupID = artifact.getGroupId();
            String artifactID = artifact.getArtifactId();

            String key  = ArtifactUtils.versionlessKey(groupID, artifactID);

            this.getLog().debug("adding artifact " + key + ".");

            // pathOf follows the default layout; groupId org.example, artifactId util and version
            // 1.0 give org/example/util/1.0/util-1.0.jar under the base.
            File targetFile = new File(embeddedRepo.getBasedir(), embeddedRepo.pathOf(artifact));

            org.mibetix.open.eoa.system.plugin.assembly.util.FileUtils.copyFile(artifact.getFile(), targetFile, false);

            // The sources jar is looked up beside the artifact's file as
            // artifactId-version-sources.jar, e.g. util-1.0-sources.jar, and placed beside the
            // copied artifact.
            String jarName = artifactID + "-" + artifact.getVersion() + "-sources.jar";

            File sourceAttachment = new File(artifact.getFile().getParent(), jarName);

            if (sourceAttachment.exists()) {

                targetFile = new File(targetFile.getParentFile(), jarName);

                org.mibetix.open.eoa.system.plugin.assembly.util.FileUtils.copyFile(sourceAttachment, targetFile, false);
            }

            String dirName = artifactID + "-" + artifact.getVersion() + ".expanded";

            File expandedDir = new File(artifact.getFile().getParent(), dirName);

            if (expandedDir.exists()) {

                // targetFile may already point at the copied sources jar; its parent is the same
                // version folder in either case.
                targetFile = new File(targetFile.getParentFile(), dirName);

                org.mibetix.open.eoa.system.plugin.assembly.util.FileUtils.copyDir(expandedDir, targetFile, true);
            }

            // A pom artifact's own file was already copied above, so only other types walk the pom
            // chain.
            if (!"pom".equals(artifact.getType())) {

                Artifact pomArtifact = artifactFactory.createProjectArtifact(artifact.getGroupId(), artifact.getArtifactId(), artifact.getVersion());

                // Resolving first puts the pom into the local repository before the project is
                // built from it.
                artifactResolver.resolve(pomArtifact, project.getRemoteArtifactRepositories(), localRepository);

                MavenProject p = projectBuilder.buildFromRepository(pomArtifact, project.getRemoteArtifactRepositories(),
                        localRepository);

                // copy the pom and each parent pom found in the local repository
                do {

                    // Each level's pom is located in the local repository by that level's own
                    // coordinates; the loop stops at the first pom not found there or when no
                    // parent remains.
                    Artifact a = artifactFactory.createProjectArtifact(p.getGroupId(), p.getArtifactId(), p.getVersion());

                    File sourceFile = new File(localRepository.getBasedir(), localRepository.pathOf(a));

                    if (!sourceFile.exists()) {

                        break;
                    }

                    targetFile = new File(embeddedRepo.getBasedir(), embeddedRepo.pathOf(a));

                    org.mibetix.open.eoa.system.plugin.assembly.util.FileUtils.copyFile(sourceFile, targetFile, true);

                    p = p.getParent();

                } while (p != null);
            }
        }
    }
}
