/*
 * Tests SCM against a real Subversion repository that ReleaseExample.checkout builds fresh under
 * target/scm before each test. Each test drives status, commit, update, revert, tag or externals
 * on the working copy, then checks the result with svn commands or file contents. Failures are
 * expected as MojoExecutionException, and the tests check its message for the file name or the
 * Subversion error code.
 */
package org.mibetix.open.eoa.system.plugin.release.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.project.MavenProject;
import org.junit.Before;
import org.junit.Test;

public class SCMTest {
   private final Log log = new SystemStreamLog();
   private File dir;
   private File wc;
   private MavenProject project;

   @Before
   public void setUp() throws Exception {
      // checkout deletes this directory first, so every test starts from a new repository and
      // working copy.
      dir = new File("target/scm").getAbsoluteFile();
      project = ReleaseExample.checkout(dir);
      // The POM lies at dir/wc/pom.xml, so its base directory is the working copy itself.
      wc = project.getBasedir();
   }

   @Test
   public void statusFailsOnlyOnChangedFilesNotIgnored() throws Exception {
      // A fresh checkout has no changes, so an empty ignore set passes.
      SCM.status(project, log, Collections.<String>emptySet());
      FileUtils.writeStringToFile(new File(wc, "src/it/suite1/system/resources/alakai/etc/pom.xml"), "changed", "UTF-8");
      // A changed file whose name is pom.xml is tolerated even deep inside src/it.
      SCM.status(project, log, Collections.singleton("pom.xml"));
      // A new unversioned file is not in the ignore set, so status must fail, name it, and leave
      // the ignored pom out of the message.
      FileUtils.writeStringToFile(new File(wc, "notes.txt"), "new", "UTF-8");
      try {
         SCM.status(project, log, Collections.singleton("pom.xml"));
         fail();
      } catch (MojoExecutionException e) {
         assertTrue(e.getMessage(), e.getMessage().contains("notes.txt"));
         assertFalse(e.getMessage(), e.getMessage().contains("pom.xml"));
      }
   }

   @Test
   public void commitReachesAnotherWorkingCopyOnUpdate() throws Exception {
      // A second working copy of the same trunk acts as another user.
      ReleaseExample.run(dir, "svn", "checkout", "-q", ReleaseExample.url(dir) + "/trunk", "wc2");
      MavenProject other = ReleaseExample.project(new File(dir, "wc2/pom.xml"));
      FileUtils.writeStringToFile(other.getFile(), "<project/>", "UTF-8");
      SCM.commit(other, log, "change");
      // The change committed from wc2 reaches wc only through this update.
      SCM.update(project, log);
      assertEquals("<project/>", FileUtils.readFileToString(project.getFile(), "UTF-8"));
   }

   @Test
   public void revertDropsLocalChanges() throws Exception {
      String before = FileUtils.readFileToString(project.getFile(), "UTF-8");
      FileUtils.writeStringToFile(project.getFile(), "<project/>", "UTF-8");
      SCM.revert(project, log);
      assertEquals(before, FileUtils.readFileToString(project.getFile(), "UTF-8"));
   }

   @Test
   public void tagCopiesTheWorkingCopyUnderTags() throws Exception {
      SCM.tag(project, log, "t1");
      String listing = ReleaseExample.run(dir, "svn", "ls", ReleaseExample.url(dir) + "/tags/t1");
      assertTrue(listing, listing.contains("pom.xml"));
   }

   @Test
   public void externalsAreSetFromAFileAndDeleted() throws Exception {
      File file = new File(dir, "externals.txt");
      // The line maps the repository's trunk/src to the directory ext, so after commit and update
      // src/it/suite1 appears as ext/it/suite1.
      FileUtils.writeStringToFile(file, "^/trunk/src ext\n", "UTF-8");
      SCM.externals(project, log, file.getPath());
      SCM.commit(project, log, "externals");
      SCM.update(project, log);
      assertTrue(new File(wc, "ext/it/suite1").isDirectory());
      // A null file removes the svn:externals property instead of setting it.
      SCM.externals(project, log, null);
      assertFalse(ReleaseExample.run(wc, "svn", "proplist", ".").contains("svn:externals"));
   }

   @Test(expected = MojoExecutionException.class)
   public void failedCommandIsReported() throws Exception {
      // Without .svn the directory is no longer a working copy, so svn update fails.
      FileUtils.deleteDirectory(new File(wc, ".svn"));
      SCM.update(project, log);
   }

   @Test
   public void failedRevertAndExternalsAreReported() throws Exception {
      try {
         // This runs while the working copy is still intact, so the failure comes from the missing
         // file alone.
         SCM.externals(project, log, new File(dir, "missing.txt").getPath());
         fail();
      } catch (MojoExecutionException e) {
         assertTrue(e.getMessage(), e.getMessage().contains("missing.txt"));
      }
      // Each later call now fails on the broken working copy rather than on its input.
      FileUtils.deleteDirectory(new File(wc, ".svn"));
      try {
         SCM.revert(project, log);
         fail();
      } catch (MojoExecutionException e) {
         assertTrue(e.getMessage(), e.getMessage().contains("E155007"));
      }
      try {
         SCM.externals(project, log, null);
         fail();
      } catch (MojoExecutionException e) {
         assertTrue(e.getMessage(), e.getMessage().contains("E155007"));
      }
   }
}
