/*
 * Assembles the jar-with-dependencies attachment in one pass through execute. It picks a .jar or
 * .zip output name from unpack and points a MavenArchiver at the shared jarArchiver. It then feeds
 * that same archiver the work directory, the project artifact and each accepted dependency, and
 * finally calls createArchive and attaches the result. Entries build up inside jarArchiver, so
 * configuration must happen before anything is added, and createArchive must come last.
 * getOutputDir and getWorkDir create their directories lazily, and unpackArchive expands one
 * archive into a fresh temporary folder whose tree is then added to jarArchiver.
 */
package org.mibetix.open.eoa.system.plugin.assembly;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.maven.archiver.MavenArchiveConfiguration;
import org.apache.maven.archiver.MavenArchiver;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.ArtifactUtils;
import org.apache.maven.artifact.installer.ArtifactInstaller;
import org.apache.maven.artifact.resolver.filter.ScopeArtifactFilter;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectHelper;
import org.mibetix.open.eoa.system.plugin.assembly.util.FileUtils;
import org.codehaus.plexus.archiver.ArchiverException;
import org.codehaus.plexus.archiver.jar.JarArchiver;

/**
 * Builds one archive from the work directory, the project artifact and its runtime dependencies,
 * and attaches it with the jar-with-dependencies classifier. With unpack set, every archive is
 * expanded and merged into a single jar. Otherwise the archives are stored whole inside a zip.
 *
 * @goal dependencies
 * @requiresDependencyResolution runtime
 */
public class DependenciesMojo extends AbstractMojo {

    /**
     * @parameter default-value="${project}"
     * @required
     * @readonly
     */
    private MavenProject project;

    /**
     * @parameter default-value="${project.artifact}"
     * @required
     * @readonly
     */
    private Artifact artifact;

    /**
     * @component
     */
    protected ArtifactInstaller installer;

    /**
     * Directory whose contents are added to the archive.
     *
     * @parameter default-value="${project.build.directory}/jar-with-dependencies"
     * @required
     */
    private String workDirectory;

    /**
     * @component
     * @required
     * @readonly
     */
    private MavenProjectHelper projectHelper;

    /**
     * Directory where the archive will be created.
     *
     * @parameter default-value="${project.build.directory}"
     * @required
     */
    private String outputDirectory;

    /**
     * Name of the generated archive, before the classifier.
     *
     * @parameter default-value="${project.build.finalName}"
     * @required
     */
    private String finalName;

    /**
     * @component role="org.codehaus.plexus.archiver.Archiver" roleHint="jar"
     * @required
     * @readonly
     */
    private JarArchiver jarArchiver;

    /**
     * Merge the expanded archives into one jar instead of storing them whole in a zip.
     *
     * @parameter default-value="false"
     */
    private boolean unpack;

    /**
     * @parameter
     */
    private MavenArchiveConfiguration archive = new MavenArchiveConfiguration();

    /**
     * Dependencies left out, as groupId:artifactId keys.
     *
     * @parameter
     */
    private List<String> excludes = new ArrayList<String>();

    /**
     * Manifest file of the archive.
     *
     * @parameter
     */
    private String manifest;

    /**
     * Cached by getOutputDir; null until the first call.
     */
    private File outputDir;

    /**
     * Cached by getWorkDir; null until the first call.
     */
    private File workDir;

    /**
     * Parent folder of the per-archive folders that unpackArchive creates.
     */
    private File tempDir = new File(System.getProperty("java.io.tmpdir"));

    /**
     * Include pattern matching every path, so only the exclude list built in unpackArchive filters
     * the unpacked tree.
     */
    private static final String[] INCLUDES = new String[] { "**/**" };

    /**
     * Used both in the output file name and as the attachment classifier, so the file on disk and
     * the attached artifact match; with finalName "app" and unpack false the file is
     * app-jar-with-dependencies.zip.
     */
    private static final String CLASSIFIER = "jar-with-dependencies";

    public void execute() throws MojoExecutionException {


        this.getLog().info(" ======= DependenciesMojo settings =======" );

        this.getLog().info("workDirectory[" + workDirectory + "]" );
        this.getLog().info("outputDirectory[" + outputDirectory + "]" );
        this.getLog().info("finalName[" + finalName + "]" );
        this.getLog().info("unpack[" + unpack + "]" );

        File attachment = null;

        // The extension follows the mode and must agree with the type passed to attachArtifact at
        // the end of execute.
        if (unpack) {

            attachment = new File(getOutputDir(), finalName + "-" + CLASSIFIER + ".jar");
        } else {

            attachment =  new File(getOutputDir(), finalName + "-" + CLASSIFIER + ".zip");
        }

        MavenArchiver archiver = new MavenArchiver();

        try {

            archiver.setArchiver(jarArchiver);
            archiver.setOutputFile(attachment);

            // getWorkDir creates the directory if it is missing, so adding it does not fail on a
            // fresh build; its contents go in before any artifact.
            jarArchiver.addDirectory(getWorkDir());

            if (manifest != null) {
                jarArchiver.setManifest(new File(manifest));
            }

        } catch (Exception ex) {

            throw new MojoExecutionException("Error configuring archiver. ", ex);
        }

        try {
            // In unpack mode the project jar is expanded and merged; otherwise it is stored whole
            // under its own file name at the archive root.
            if (unpack) {

                this.unpackArchive(artifact.getFile());
            } else {

                jarArchiver.addFile(artifact.getFile(), artifact.getFile().getName());
            }

        } catch (ArchiverException ae) {

            throw new MojoExecutionException(ae.toString());

        }

        // The scope filter is built once and applied to every resolved artifact in the loop below.
        ScopeArtifactFilter runtimeFilter = new ScopeArtifactFilter(Artifact.SCOPE_RUNTIME);

        Iterator<?> itr = project.getArtifacts().iterator();

        while(itr.hasNext()){

            Artifact dependency = (Artifact)itr.next();

            // Artifacts the filter rejects, or that have no resolved file, are skipped without
            // failing the build.
            if ((!runtimeFilter.include(dependency)) || dependency.getFile() == null) {
                continue;
            }

            try {

                String groupID = dependency.getGroupId();
                String artifactID = dependency.getArtifactId();

                // The key has the form groupId:artifactId, e.g. org.example:util, so an excludes
                // entry matches every version of that dependency.
                String key = ArtifactUtils.versionlessKey(groupID, artifactID);

                if (!excludes.contains(key)) {

                    this.getLog().debug("adding dependency " + key);

                    if (unpack) {

                        unpackArchive(dependency.getFile());

                    } else {

                        jarArchiver.addFile(dependency.getFile(), dependency.getFile().getName());
                    }

                } else {

                    this.getLog().debug("exluding dependency " + key);
                }

            } catch (ArchiverException ae) {

                throw new MojoExecutionException(ae.toString());
            }
        }

        try {

            // Writes the archive with everything added above, applying the archive configuration;
            // the attach type below mirrors the extension chosen at the start.
            archiver.createArchive(project, archive);

            if (unpack) {

                projectHelper.attachArtifact(project, "jar", CLASSIFIER, attachment);

            } else {

                projectHelper.attachArtifact(project, "zip", CLASSIFIER, attachment);
            }


        } catch (Exception ex) {

            throw new MojoExecutionException("Error assembling source attachment. ", ex);
        }
    }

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

    /**
     * Same lazy create-and-cache pattern as getOutputDir, applied to workDirectory.
     */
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
     * Expands one archive into a new temporary folder named with a random UUID, so repeated calls
     * never share a folder. It then adds that folder's tree to jarArchiver, filtering out license,
     * notice and manifest files along with the Plexus default excludes.
     */
    private void unpackArchive(File archive) throws MojoExecutionException {

        File target = new File(tempDir, "assembly-plugin-" + UUID.randomUUID().toString());

        target.deleteOnExit();
        target.mkdir();

        // This FileUtils is the plugin's own util class, not the Plexus one used on the next
        // statement.
        FileUtils.unpackArchive(archive, target);

        String[] defaultExcludes = org.codehaus.plexus.util.FileUtils.getDefaultExcludes();

        String[] extraExcludes = new String[] {

                "**/META-INF/LICENSE", "**/META-INF/NOTICE", "**/META-INF/MANIFEST.MF"
        };

        // The extra patterns fill the front of the array and the default excludes follow; with
        // three extras and N defaults the array holds N plus 3 patterns.
        String[] combined = new String[defaultExcludes.length + extraExcludes.length];

        System.arraycopy(extraExcludes, 0, combined, 0, extraExcludes.length);
        System.arraycopy(defaultExcludes, 0, combined, extraExcludes.length, defaultExcludes.length);

        try {

            // deleteOnExit above removes only an empty directory, so the unpacked tree is registered too
            org.apache.commons.io.FileUtils.forceDeleteOnExit(target);
            // Leaving out each archive's MANIFEST.MF means the merged jar carries only the
            // manifest the archiver produces from the configuration set in execute.
            jarArchiver.addDirectory(target, INCLUDES, combined);

        } catch (ArchiverException | java.io.IOException ae) {

            throw new MojoExecutionException("Error assembling source attachment. ", ae);
        }
    }
}
