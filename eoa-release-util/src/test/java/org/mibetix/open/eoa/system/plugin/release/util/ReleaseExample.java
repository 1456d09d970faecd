package org.mibetix.open.eoa.system.plugin.release.util;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.project.MavenProject;

/**
 * Plays the release tool that calls these utilities: makes a Subversion repository holding the
 * sample project under a work directory, checks it out, then checks for changes, rewrites the
 * versions, commits and tags. Arguments: work directory, fromVersion, toVersion.
 */
public class ReleaseExample {
   public static void main(String[] args) throws Exception {
      File dir = new File(args[0]).getAbsoluteFile();
      MavenProject project = checkout(dir);
      Log log = new SystemStreamLog();
      SCM.status(project, log, Collections.<String>emptySet());
      VersionTagUpdater.updateProject(project, args[1], args[2]);
      SystemPathUpdater.updateProject(project, args[1], args[2]);
      SCM.status(project, log, Collections.singleton("pom.xml"));
      SCM.commit(project, log, "release " + args[2]);
      SCM.tag(project, log, "release-" + args[2]);
      System.out.println(run(dir, "svn", "cat", url(dir) + "/tags/release-" + args[2] + "/pom.xml"));
   }

   static String url(File dir) {
      return "file://" + new File(dir, "repo").getAbsolutePath();
   }

   /**
    * Copies the sample project to dir with its scm connection pointing at url; returns its POM.
    */
   static File sample(File dir, String url) throws Exception {
      FileUtils.copyDirectory(new File(ReleaseExample.class.getResource("/project").toURI()), dir);
      File pom = new File(dir, "pom.xml");
      FileUtils.writeStringToFile(pom, FileUtils.readFileToString(pom, "UTF-8").replace("@repo@", url), "UTF-8");
      return pom;
   }

   /**
    * Makes dir/repo with the sample project as trunk and returns its working copy dir/wc.
    */
   static MavenProject checkout(File dir) throws Exception {
      FileUtils.deleteDirectory(dir);
      sample(new File(dir, "sample"), url(dir));
      run(dir, "svnadmin", "create", "repo");
      run(dir, "svn", "import", "-q", "-m", "import", "sample", url(dir) + "/trunk");
      run(dir, "svn", "checkout", "-q", url(dir) + "/trunk", "wc");
      return project(new File(dir, "wc/pom.xml"));
   }

   static MavenProject project(File pom) throws Exception {
      Reader reader = new FileReader(pom);
      try {
         MavenProject project = new MavenProject(new MavenXpp3Reader().read(reader));
         project.setFile(pom);
         return project;
      } finally {
         reader.close();
      }
   }

   static String run(File dir, String... command) throws Exception {
      Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
      String out = IOUtils.toString(p.getInputStream(), "UTF-8");
      if (p.waitFor() != 0) {
         throw new IllegalStateException(out);
      }
      return out;
   }
}
