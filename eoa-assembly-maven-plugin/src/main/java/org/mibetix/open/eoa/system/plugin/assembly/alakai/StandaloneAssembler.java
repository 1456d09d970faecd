package org.mibetix.open.eoa.system.plugin.assembly.alakai;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.ArtifactUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.mibetix.open.eoa.system.plugin.assembly.DistributionMojo;
import org.mibetix.open.eoa.system.plugin.assembly.util.DependenciesHelper;
import org.mibetix.open.eoa.system.plugin.assembly.util.FileFilterImpl;
import org.mibetix.open.eoa.system.plugin.assembly.util.FileUtils;
import org.codehaus.plexus.archiver.tar.TarArchiver;
import org.codehaus.plexus.archiver.tar.TarLongFileMode;

/**
 * Builds the standalone distribution in the work directory and attaches it as a gzipped tar with
 * classifier "bin". The steps share one tree, so their order matters: copy the assembly input, add
 * run.jar, unpack the lib zips, embed the repository, then archive.
 *
 * @goal standalone
 * @requiresDependencyResolution runtime
 */
public class StandaloneAssembler extends DistributionMojo {

    /**
     * POJO datatype mapping to configuration element in plugin.
     * @parameter
     * @required
     */
    private String distRoot;

    /**
     * POJO datatype mapping to configuration element in plugin.
     * @parameter
     * @required
     */
    private Dependency[] libDir;

    /**
     * POJO datatype mapping to configuration element in plugin.
     * @parameter
     * @required
     */
    private RunJar runJar;

    /**
     * POJO datatype mapping to configuration element in plugin.
     * @parameter
     */
    private Exclude[] repository = new Exclude[0];

    /**
     * defines the classifier used when attaching a jar with dependencies description to the artifact.
     */
    private static String JWD_CLASSIFIER = "jar-with-dependencies";

    /**
     * @see DistributionMojo#assemble()
     */
    @Override
    protected void assemble() throws MojoExecutionException {

        /* lets start with a bulk copy of the stuff in the assembly input directory,
           this is the target of all future efforts against the target distribution. */
        File distRoot = new File(getWorkDir(), this.distRoot);
        // This must run first, because every later step writes into the tree it creates under
        // distRoot.
        FileUtils.copyDir(new File(basedir, "src/main/assembly"), distRoot, true);

        /* now, locate the artifact being used as the distribution executable.
          its jar-with-dependencies form is copied into the distribution. */
        String groupID = runJar.getGroupId();
        String artifactID = runJar.getArtifactId();
        String key = ArtifactUtils.versionlessKey(groupID, artifactID);
        Artifact artifact = (Artifact) project.getArtifactMap().get(key);

        // the artifact must be defined on the project and have a file, its jar with dependencies sits beside it.
        if (artifact == null) {
            // A run jar that is not a project dependency is only logged, so the build goes on
            // without bin/run.jar.
            getLog().error("dependency " + key + " not defined on project");
        } else {
            getLog().debug("adding run.jar");
            if (artifact.getFile() == null) {
                throw new MojoExecutionException("dependency " + key + " has no associated file");
            }

            /* build the name of the jar-with-dependencies form of the dependency and copy it to the
               distribution directory. also change its name to run.jar so its executable in the runner script. */
            String jwdName = artifactID + "-" + artifact.getVersion() + "-" + JWD_CLASSIFIER + ".jar";
            // The jar-with-dependencies must sit beside the resolved artifact file, e.g.
            // artifactId foo at version 1.0 gives foo-1.0-jar-with-dependencies.jar. Unlike the
            // lib zips below, its existence is not checked here.
            File jwdJar = new File(artifact.getFile().getParent(), jwdName);
            FileUtils.copyFile(jwdJar, new File(new File(distRoot, "bin"), "run.jar"), false);
        }

        /*  open up the lib directory description in the pom and unpack the
            jar-with-dependencies zip of each dependency into the distribution lib directory. */
        for (Dependency dependency : libDir) {

            // pickup identification information
            groupID = dependency.getGroupId();
            artifactID = dependency.getArtifactId();
            key = ArtifactUtils.versionlessKey(groupID, artifactID);

            artifact = (Artifact) project.getArtifactMap().get(key);
            if (artifact == null) {
                getLog().error("dependency " + key + " not defined on project");
            } else {
                getLog().debug("adding system dependency " + key);
                if (artifact.getFile() == null) {
                    throw new MojoExecutionException("dependency " + key + " has no associated file");
                }

                // Lib entries use the zip form of the attachment, and a missing zip fails the
                // build.
                String jwdName = artifactID + "-" + artifact.getVersion() + "-" + JWD_CLASSIFIER + ".zip";
                File jwdZip = new File(artifact.getFile().getParent(), jwdName);
                if (!jwdZip.exists()) {
                    throw new MojoExecutionException("dependency attachment " + jwdZip + " not found");
                }
                unpackJarWithDependencies(jwdZip, new File(distRoot, "lib"));
            }
        }

        /* now, collect the repository excludes, gather the system dependencies and
          write them to a repository in the expanded distribution, which is tarred later. */
        Set<String> excludes = new HashSet<String>();
        for (Exclude exclude : repository) {

            // pickup identification information
            groupID = exclude.getGroupId();
            artifactID = exclude.getArtifactId();
            key = ArtifactUtils.versionlessKey(groupID, artifactID);
            // Keys carry no version, so an exclude matches any version of that groupId:artifactId.
            excludes.add(key);
        }
        Set<Artifact> systemDependencies = getSystemDependencies(excludes);
        File repoDir = new File(distRoot, "repository");
        try {
            this.writeEmbeddedRepository(repoDir, systemDependencies);
        } catch (Exception ex) {
            throw new MojoExecutionException("error embedding repository." + ex);
        }

        // tar and attach the file
        File attachment = new File(getOutputDir(), finalName + "-bin.tar.gz");
        try {
            TarArchiver archiver = (TarArchiver) archiverManager.getArchiver("tar");
            TarArchiver.TarCompressionMethod compression = new TarArchiver.TarCompressionMethod();
            TarLongFileMode longFileMode = new TarLongFileMode();
            // GNU long file mode allows entry paths longer than the 100 characters that plain tar
            // headers hold.
            longFileMode.setValue("gnu");
            compression.setValue("gzip");
            archiver.setCompression(compression);
            archiver.setLongfile(longFileMode);
            archiver.setDestFile(attachment);

            /* specify file exclusions but insure the run.sh is excluded (so we can force permissions to executable) */
            String[] defaultExcludes = org.codehaus.plexus.util.FileUtils.getDefaultExcludes();
            // run.sh is kept out of the directory add so that it goes into the archive only once,
            // through addFile below, with its own mode; the tar of an earlier build is kept out too.
            String[] extraExcludes = new String[]{"**/bin/run.sh", "**/" + attachment.getName()};
            String[] combined = new String[defaultExcludes.length + extraExcludes.length];
            System.arraycopy(extraExcludes, 0, combined, 0, extraExcludes.length);
            System.arraycopy(defaultExcludes, 0, combined, extraExcludes.length, defaultExcludes.length);
            archiver.addDirectory(getWorkDir(), INCLUDES, combined);

            // include the run.sh file making sure its permissions are mirrored in the resulting distribution.
            int mode = Integer.parseInt("0744", 8);
            // The exclude pattern above matches bin/run.sh
            // under any directory.
            archiver.addFile(new File(distRoot, "bin/run.sh"), this.distRoot + "/bin/run.sh", mode);
            archiver.createArchive();
            // The artifact is attached with type tar.gz and classifier "bin", matching the -bin
            // file name.
            projectHelper.attachArtifact(project, "tar.gz", "bin", attachment);
        } catch (Exception ex) {
            throw new MojoExecutionException("Error archiving assembly. " + ex);
        }
    }

    /**
     * searches src/main/assembly/system for system poms and retrieves the artifacts known to them.
     * @return Set of System artifacts
     * @param excludes The set of artifacts to exclude.
     * @throws MojoExecutionException if unable to get System artifacts.
     */
    private Set<Artifact> getSystemDependencies(Set<String> excludes)
            throws MojoExecutionException {

        // put results here
        Set<Artifact> systemDependencies = new HashSet<Artifact>();

        /*  if were not building a release, only the specification-eoa-api artifact is
            resolved and returned, if the project depends on it.
        */
        if (System.getProperty("env") == null || !System.getProperty("env").equals("release")) {
            // Outside a release build, meaning the env property is absent or not "release", only a
            // direct specification-eoa-api dependency is resolved and returned, and the excludes
            // are ignored. If there is no such dependency, the system poms are scanned as in a
            // release build.
            for (Iterator<?> i = project.getDependencyArtifacts().iterator(); i.hasNext();) {
                Artifact artifact = (Artifact) i.next();
                if (artifact.getGroupId().equals("org.mibetix.specification.eoa") &&
                    artifact.getArtifactId().equals("specification-eoa-api")) {
                    try {
                        artifactResolver.resolve(artifact, project.getRemoteArtifactRepositories(), localRepository);
                    } catch (Exception ex) {
                        throw new MojoExecutionException("Failed to resolve specification-eoa-api artifact.");
                    }
                    systemDependencies.add(artifact);
                    return systemDependencies;
                }
            }
        }
        File systemDir = new File(basedir, "src/main/assembly/system/");
        File[] children = systemDir.listFiles(new FileFilterImpl());
        for (int i = 0; children != null && i < children.length; i++) {
            File dir = children[i];
            // Only subdirectories of the system directory are searched. Plain files at that level
            // are skipped.
            if (dir.isDirectory()) {
                recurseDirectory(dir, systemDependencies, excludes);
            }
        }
        return systemDependencies;
    }

    /**
     * recursive search that populates the systemDependencies Set.
     *
     * @param parentDir          to traverse
     * @param systemDependencies sets of dependent artifacts
     * @param excludes   The set of artifacts to exclude.
     * @throws MojoExecutionException if error occurs building etc pom or recursing.
     */
    private void recurseDirectory(File parentDir, Set<Artifact> systemDependencies, Set<String> excludes)
            throws MojoExecutionException {
        String[] children = parentDir.list();
        for (int i = 0; i < children.length; i++) {
            String name = children[i];
            File f = new File(parentDir, name);

            /* if its a directory, we care what the name is.  a system pom should always name
               its subdir as etc.  This is a convention tied to the impl. of this task.
               if the directory name isn't etc then keep looking.
            */
            if (f.isDirectory()) {
                // An etc directory is treated as a leaf and is never searched further. Any other
                // directory is searched recursively.
                if (name.equals("etc")) {

                    /* a pom should be in this directory */
                    File systemPOM = new File(f.getAbsolutePath(), "pom.xml");
                    // An etc directory with no pom.xml fails the whole build.
                    if (!systemPOM.exists()) {
                        throw new MojoExecutionException("System POM path " + systemPOM.getAbsolutePath() + " is invalid.");
                    }
                    DependenciesHelper helper = new DependenciesHelper(artifactFactory, projectBuilder, metadataSource,
                        artifactResolver, artifactCollector, localRepository,
                        null, excludes, getLog());
                    // Artifacts from every system pom are merged into one shared set, and each pom
                    // gets its own helper with the same excludes.
                    systemDependencies.addAll(helper.modelSystemDependencies(systemPOM));
                } else {
                    recurseDirectory(f, systemDependencies, excludes);
                }
            }
        }
    }
}
