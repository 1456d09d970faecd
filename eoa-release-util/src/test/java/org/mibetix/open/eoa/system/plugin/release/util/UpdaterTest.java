package org.mibetix.open.eoa.system.plugin.release.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.Before;
import org.junit.Test;

public class UpdaterTest {
   /**
    * The sample project's suite POM, which both updaters rewrite along with the top POM.
    */
   private static final String SUITE_POM = "src/it/suite1/system/resources/alakai/etc/pom.xml";
   private File dir;
   private MavenProject project;

   @Before
   public void setUp() throws Exception {
      dir = new File("target/updater").getAbsoluteFile();
      FileUtils.deleteDirectory(dir);
      project = ReleaseExample.project(ReleaseExample.sample(dir, "file:///repo"));
   }

   private Model read(String pom) throws Exception {
      return ReleaseExample.project(new File(dir, pom)).getModel();
   }

   /**
    * Joins each version followed by a space, so "1.0 0.9 1.0-SNAPSHOT " checks order and count as
    * well as values.
    */
   private static String versions(Iterable<?> dependencies) {
      StringBuilder s = new StringBuilder();
      for (Object d : dependencies) {
         s.append(((Dependency) d).getVersion()).append(' ');
      }
      return s.toString();
   }

   @Test
   public void versionTagUpdaterRewritesOwnVersionsAndSuitePOMs() throws Exception {
      VersionTagUpdater.updateProject(project, "1.0-SNAPSHOT", "1.0");
      Model pom = read("pom.xml");
      assertEquals("1.0 1.0", pom.getParent().getVersion() + " " + pom.getVersion());
      // The 0.9 dependency and the third, still 1.0-SNAPSHOT, show that not every occurrence of
      // fromVersion is rewritten.
      assertEquals("1.0 0.9 1.0-SNAPSHOT ", versions(pom.getDependencies()));
      assertEquals("1.0 ", versions(pom.getDependencyManagement().getDependencies()));
      assertEquals("1.0 ", versions(((org.apache.maven.model.Profile) pom.getProfiles().get(0)).getDependencies()));
      assertEquals("1.0", pom.getProperties().getProperty("partner.version"));
      // other.version keeps 1.0-SNAPSHOT while partner.version becomes 1.0.
      assertEquals("1.0-SNAPSHOT", pom.getProperties().getProperty("other.version"));
      Model suite = read(SUITE_POM);
      assertEquals("1.0 1.0 ", suite.getVersion() + " " + versions(suite.getDependencies()));
   }

   @Test
   public void systemPathUpdaterRewritesApiJarVersionOnly() throws Exception {
      SystemPathUpdater.updateProject(project, "1.0-SNAPSHOT", "1.0");
      Model pom = read("pom.xml");
      // Only the jar at fromVersion changes; the 0.9 jar path stays as it was.
      assertEquals("/opt/eoa/lib/specification-eoa-api-1.0.jar", ((Dependency) pom.getDependencies().get(0)).getSystemPath());
      assertEquals("/opt/eoa/lib/specification-eoa-api-0.9.jar", ((Dependency) pom.getDependencies().get(1)).getSystemPath());
      // SystemPathUpdater leaves the project version alone.
      assertEquals("1.0-SNAPSHOT", pom.getVersion());
      // A path built on ${env.ALAKAI_HOME} in the suite POM is rewritten too.
      assertEquals("${env.ALAKAI_HOME}/lib/specification-eoa-api-1.0.jar",
            ((Dependency) read(SUITE_POM).getDependencies().get(0)).getSystemPath());
   }

   @Test
   public void updatersWriteNonAsciiTextAsUTF8() throws Exception {
      File pom = project.getFile();
      // Puts é and € into the name so that a wrong output encoding would show up.
      FileUtils.writeStringToFile(pom, FileUtils.readFileToString(pom, "UTF-8").replace("<name>sample", "<name>sample \u00e9\u20ac"), "UTF-8");
      SystemPathUpdater.updateProject(project, "1.0-SNAPSHOT", "1.0");
      // Each updater is checked on its own, reading the file as UTF-8 after every write.
      assertTrue(FileUtils.readFileToString(pom, "UTF-8").contains("<name>sample \u00e9\u20ac</name>"));
      VersionTagUpdater.updateProject(project, "1.0-SNAPSHOT", "1.0");
      assertTrue(FileUtils.readFileToString(pom, "UTF-8").contains("<name>sample \u00e9\u20ac</name>"));
   }

   @Test
   public void suiteWithoutPOMFails() throws Exception {
      // An empty suite2 directory beside suite1 must make the update fail and be named in the
      // message.
      new File(dir, "src/it/suite2").mkdirs();
      try {
         VersionTagUpdater.updateProject(project, "1.0-SNAPSHOT", "1.0");
         fail();
      } catch (MojoExecutionException e) {
         assertTrue(e.getMessage(), e.getMessage().contains("suite2"));
      }
   }
}
