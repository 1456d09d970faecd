/*
 * Runs Subversion operations on a Maven project's working copy: status, update, commit, revert,
 * tag, and setting or deleting svn:externals. Every failure becomes a MojoExecutionException. Each
 * public method first registers a new command-line svn provider under the "svn" key on one static
 * ScmManager shared by all calls. Most methods then build a repository from the connection string
 * in the project's scm section and act on the project base directory. Status, update, commit and
 * tag go through the manager. Revert and externals build and run an svn command line themselves,
 * and send a non-zero exit code through the same checkResult failure path.
 */
package org.mibetix.open.eoa.system.plugin.release.util;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.maven.model.Scm;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.apache.maven.scm.ScmException;
import org.apache.maven.scm.ScmFile;
import org.apache.maven.scm.ScmFileSet;
import org.apache.maven.scm.ScmResult;
import org.apache.maven.scm.command.checkin.CheckInScmResult;
import org.apache.maven.scm.command.status.StatusScmResult;
import org.apache.maven.scm.command.tag.TagScmResult;
import org.apache.maven.scm.command.update.UpdateScmResult;
import org.apache.maven.scm.log.DefaultLog;
import org.apache.maven.scm.manager.BasicScmManager;
import org.apache.maven.scm.manager.ScmManager;
import org.apache.maven.scm.provider.ScmProvider;
import org.apache.maven.scm.provider.svn.repository.SvnScmProviderRepository;
import org.apache.maven.scm.provider.svn.svnexe.SvnExeScmProvider;
import org.apache.maven.scm.provider.svn.svnexe.command.SvnCommandLineUtils;
import org.apache.maven.scm.repository.ScmRepository;
import org.codehaus.plexus.util.cli.CommandLineUtils;
import org.codehaus.plexus.util.cli.Commandline;
import org.codehaus.plexus.util.cli.StreamConsumer;

public class SCM {
   /**
    * Shared by every call in the process. Each method re-registers the "svn" provider just before
    * use, so the manager always holds the provider from the most recent call.
    */
   private static final ScmManager scmManager = new BasicScmManager(); 
   
   /**
    * Fails when the working copy under the base directory reports any change, except files whose
    * bare file name is in ignore. Matching is by name alone, so ignoring "pom.xml" skips every
    * changed pom.xml anywhere in the tree. ignore must not be null whenever at least one change is
    * reported. The method returns normally when nothing is reported or only ignored names are.
    */
   public static void status(MavenProject project, Log log, Set<String> ignore) throws MojoExecutionException {
      Scm metadata = project.getModel().getScm();
 
      // hard code provider for now
      scmManager.setScmProvider("svn", new SvnExeScmProvider());
      
      ScmRepository repo;
      try {
         // The connection string decides which provider is used; only "svn" is registered by this
         // class. Any exception here becomes a MojoExecutionException that names the artifact,
         // including a missing scm section, because the metadata is first dereferenced inside this
         // try.
         repo = scmManager.makeScmRepository(metadata.getConnection());
      } catch (Exception ex) {
         throw new MojoExecutionException("Unable to create scm connection for project " 
               + project.getArtifactId() + ". " + ex);
      }

      log.info("checking for modifications ...");
      
      try {
         // checkResult runs before the file list is read, so a failed svn status aborts with the
         // provider's output instead of looking like a clean working copy.
         StatusScmResult result =  scmManager.status(repo, new ScmFileSet(project.getBasedir()));
         checkResult(project, result);
         List<?> changedFiles = result.getChangedFiles();
         StringBuilder message = new StringBuilder();
         for (Iterator<?> i = changedFiles.iterator(); i.hasNext();) {
            ScmFile file = (ScmFile)i.next();
            // Example: a change reported at "module/src/pom.xml" gives the name "pom.xml", and
            // that name is what is looked up in ignore.
            String name = new File(file.getPath()).getName();
            if (!ignore.contains(name)) {
               message.append(file.toString());
               message.append(System.getProperty("line.separator"));
            }
         }
         // This exception is a MojoExecutionException, not an ScmException, so it passes through
         // the catch below unchanged.
         if (message.length() > 0) {
            throw new MojoExecutionException("Project has uncommitted changes in the following files: " +
                  System.getProperty("line.separator") + message);
         }
      } catch (ScmException se) {
         throw new MojoExecutionException("Unable to check scm status for project " 
               + project.getArtifactId() + ". " + se);
      }
   }

   /**
    * Runs svn update on the project base directory and logs each updated file, one per line.
    * Nothing is logged when the update changes no files. Failures of connection setup or of the
    * update itself are rethrown with the artifact id.
    */
   public static void update(MavenProject project, Log log) throws MojoExecutionException {
      Scm metadata = project.getModel().getScm();

      // hard code provider for now
      ScmProvider scmProvider = new SvnExeScmProvider();
      // Unlike status, this attaches a DefaultLog listener, so the provider's own log output goes
      // there and not to the Maven log passed in.
      scmProvider.addListener(new DefaultLog());
      scmManager.setScmProvider("svn", scmProvider);
      
      ScmRepository repo;
      try {
         repo = scmManager.makeScmRepository(metadata.getConnection());
      } catch (Exception ex) {
         throw new MojoExecutionException("Unable to create scm connection for project " 
               + project.getArtifactId() + ". " + ex);
      }
      
      log.info("updating project ...");

      try {
         UpdateScmResult result = scmManager.update(repo, new ScmFileSet(project.getBasedir()));
         // A failed update throws here, before any file list is built or logged.
         checkResult(project, result);
         List<?> updatedFiles = result.getUpdatedFiles();
         if (updatedFiles.size() > 0) {
            StringBuilder message = new StringBuilder();
            for (Iterator<?> i = updatedFiles.iterator(); i.hasNext();) {
               ScmFile file = (ScmFile)i.next();
               message.append(file.toString());
               message.append(System.getProperty("line.separator"));
            }
            log.info("updated the following files:" + System.getProperty("line.separator") + message);
         }
      } catch (ScmException se) {
         throw new MojoExecutionException("Unable to perform scm update for project " 
               + project.getArtifactId() + ". " + se);
      }
   }
   
   /**
    * Checks in the changes under the project base directory with comment as the commit message,
    * then logs the files the provider reports as committed. The fileset is built from the base
    * directory alone.
    */
   public static void commit(MavenProject project, Log log, String comment) throws MojoExecutionException {
      Scm metadata = project.getModel().getScm();

      // hard code provider for now
      ScmProvider scmProvider = new SvnExeScmProvider();
      scmProvider.addListener(new DefaultLog());
      scmManager.setScmProvider("svn", scmProvider);
      
      ScmRepository repo;
      try {
         repo = scmManager.makeScmRepository(metadata.getConnection());
      } catch (Exception ex) {
         throw new MojoExecutionException("Unable to create scm connection for project " 
               + project.getArtifactId() + ". " + ex);
      }
      
      log.info("committing changes ...");
      
      try {
         CheckInScmResult result = 
               scmManager.checkIn(repo, new ScmFileSet(project.getBasedir()), comment);
         // checkResult turns an unsuccessful check-in into a MojoExecutionException that carries
         // svn's output; the file list is read only after a success.
         checkResult(project, result);
         List<?> checkedInFiles = result.getCheckedInFiles();
         if (checkedInFiles.size() > 0) {
            StringBuilder message = new StringBuilder();
            for (Iterator<?> i = checkedInFiles.iterator(); i.hasNext();) {
               ScmFile file = (ScmFile)i.next();
               message.append(file.toString());
               message.append(System.getProperty("line.separator"));
            }
            log.info("committed the following files:" + System.getProperty("line.separator") + message);
         }
      } catch (ScmException se) {
         throw new MojoExecutionException("Unable to perform scm commit for project " 
               + project.getArtifactId() + ". " + se);
      }
   }
   
   /**
    * Discards local modifications under the project base directory by running "svn revert
    * --recursive ." with that directory as the working directory. It reads no scm metadata, so it
    * does not need a connection string.
    */
   public static void revert(MavenProject project, Log log) throws MojoExecutionException {
      // hard code provider for now
      ScmProvider scmProvider = new SvnExeScmProvider();
      scmProvider.addListener(new DefaultLog());
      scmManager.setScmProvider("svn", scmProvider);
      
      // Built from the base directory alone; its file list is passed to addTarget below, so "."
      // may be the only target.
      ScmFileSet fileset = new ScmFileSet(project.getBasedir());
      
      log.info("reverting changes ...");
      
      try {
         // runs svn directly rather than through the scm manager
         Commandline cl = new Commandline();
         cl.setExecutable("svn");
         cl.setWorkingDirectory(fileset.getBasedir());
         cl.createArg().setValue("revert");
         cl.createArg().setValue("--recursive");
         cl.createArg().setValue(".");
         SvnCommandLineUtils.addTarget(cl, fileset.getFileList());
         // svn's standard output is echoed line by line to the console, not to the Maven log.
         StreamConsumer consumer = new StreamConsumer() {
            public void consumeLine(String line) {
               System.out.println(line);
            }
         };
         // Standard error is collected so it can become the command output of the failure result
         // if svn exits non-zero.
         CommandLineUtils.StringStreamConsumer stderr = new CommandLineUtils.StringStreamConsumer();
         // cryptPassword produces the logged form of the command line instead of the raw toString.
         log.info("Executing: " + SvnCommandLineUtils.cryptPassword(cl));
         log.info("Working directory: " + cl.getWorkingDirectory().getAbsolutePath());
         if (SvnCommandLineUtils.execute(cl, consumer, stderr, new DefaultLog()) != 0) {
            // Wraps the failure in an unsuccessful ScmResult so the error reads like the
            // manager-based commands. The MojoExecutionException thrown by checkResult is then
            // caught by the broad catch below and wrapped again with the revert message.
            checkResult(project, new ScmResult(cl.toString(), "The svn command failed.", stderr.getOutput(), false));
         }
      } catch (Exception se) {
         throw new MojoExecutionException("Unable to perform scm revert for project " 
               + project.getArtifactId() + ". " + se);
      }
   }
   
   /**
    * Copies the project to a tag named tag through the scm manager, after which it logs only how
    * many files were tagged. The tag location normally comes from the connection, except for the
    * one project name matched below.
    */
   public static void tag(MavenProject project, Log log, String tag) throws MojoExecutionException {
      Scm metadata = project.getModel().getScm();

      // hard code provider for now
      ScmProvider scmProvider = new SvnExeScmProvider();
      scmProvider.addListener(new DefaultLog());
      scmManager.setScmProvider("svn", scmProvider);
      
      ScmRepository repo;
      try {
         repo = scmManager.makeScmRepository(metadata.getConnection());
         // getName must return non-null here; a null name throws inside this try and is reported
         // as a connection failure. For the matching project, the tag base is replaced with a
         // fixed location instead of the one derived from its connection URL. The cast requires
         // the connection to resolve to an svn repository.
         if (project.getName().equals("alakai-standalone-trunks")) {   
            SvnScmProviderRepository svnRepo = (SvnScmProviderRepository) repo.getProviderRepository();
            svnRepo.setTagBase("svn://svn.example/eoa/project/standalone/tags");   
         }      
      } catch (Exception ex) {
         throw new MojoExecutionException("Unable to create scm connection for project " 
               + project.getArtifactId() + ". " + ex);
      }
      
      log.info("tagging project ...");
 
      try {
         TagScmResult result = scmManager.tag(repo, new ScmFileSet(project.getBasedir()), tag);
         checkResult(project, result);
         List<?> copiedFiles = result.getTaggedFiles();
         // Only the count of tagged files is logged, not their names.
         log.info("copied " + copiedFiles.size() + " files to tag " + tag);
      } catch (ScmException se) {
         throw new MojoExecutionException("Unable to perform scm tag for project " 
               + project.getArtifactId() + ". " + se);
      }
   }

   /**
    * Sets the svn:externals property on the project base directory from the definitions in file,
    * or deletes the property when file is null. Only the working copy changes; nothing is
    * committed here, so a commit call must follow to publish it.
    */
   public static void externals(MavenProject project, Log log, String file) throws MojoExecutionException {
      Scm metadata = project.getModel().getScm();

      // hard code provider for now
      ScmProvider scmProvider = new SvnExeScmProvider();
      scmProvider.addListener(new DefaultLog());
      scmManager.setScmProvider("svn", scmProvider);

      ScmFileSet fileset = new ScmFileSet(project.getBasedir());

      SvnScmProviderRepository svnRepo;
      try {
         ScmRepository repo = scmManager.makeScmRepository(metadata.getConnection());
         // The svn-specific repository is needed because getBaseSvnCommandLine builds the base
         // command from it as well as from the base directory.
         svnRepo = (SvnScmProviderRepository) repo.getProviderRepository();
      } catch (Exception ex) {
         throw new MojoExecutionException("Unable to create scm connection for project " 
               + project.getArtifactId() + ". " + ex);
      }

      
      if (file != null) {
         log.info("setting externals prop ...");         
         
         try {
            Commandline cl = SvnCommandLineUtils.getBaseSvnCommandLine(fileset.getBasedir(), svnRepo);
            cl.createArg().setValue("propset");
            cl.createArg().setValue("svn:externals");
            cl.createArg().setValue(".");
            cl.createArg().setValue("--file");
            cl.createArg().setValue(file);
            SvnCommandLineUtils.addTarget(cl, fileset.getFileList());
            StreamConsumer consumer = new StreamConsumer() {
               public void consumeLine(String line) {
                  System.out.println(line);
               }
            };
            CommandLineUtils.StringStreamConsumer stderr = new CommandLineUtils.StringStreamConsumer();
            log.info("Executing: " + SvnCommandLineUtils.cryptPassword(cl));
            log.info("Working directory: " + cl.getWorkingDirectory().getAbsolutePath());
            // Failure handling matches revert: a non-zero exit becomes a failed ScmResult whose
            // exception the catch below wraps again.
            if (SvnCommandLineUtils.execute(cl, consumer, stderr, new DefaultLog()) != 0) {
               checkResult(project, new ScmResult(cl.toString(), "The svn command failed.", stderr.getOutput(), false));
            }
         }  catch (Exception se) {
            throw new MojoExecutionException("Unable to perform scm tag for project " 
                  + project.getArtifactId() + ". " + se);
         }
      } else {
         log.info("deleting externals prop ...");
         
         try {
            // No path argument is added here, so svn applies propdel to its working directory, the
            // project base directory.
            Commandline cl = SvnCommandLineUtils.getBaseSvnCommandLine(fileset.getBasedir(), svnRepo);
            cl.createArg().setValue("propdel");
            cl.createArg().setValue("svn:externals");
            SvnCommandLineUtils.addTarget(cl, fileset.getFileList());
            StreamConsumer consumer = new StreamConsumer() {
               public void consumeLine(String line) {
                  System.out.println(line);
               }
            };
            CommandLineUtils.StringStreamConsumer stderr = new CommandLineUtils.StringStreamConsumer();
            log.info("Executing: " + SvnCommandLineUtils.cryptPassword(cl));
            log.info("Working directory: " + cl.getWorkingDirectory().getAbsolutePath());
            if (SvnCommandLineUtils.execute(cl, consumer, stderr, new DefaultLog()) != 0) {
               checkResult(project, new ScmResult(cl.toString(), "The svn command failed.", stderr.getOutput(), false));
            }
         }  catch (Exception se) {
            throw new MojoExecutionException("Unable to perform scm tag for project " 
                  + project.getArtifactId() + ". " + se);
         }
      }
   }

   /**
    * Does nothing for a successful result. Otherwise it builds a message with a "Provider
    * message:" heading over the provider message and a "Command output:" heading over the command
    * output, each on its own line, and throws. Example: provider message "The svn command failed."
    * and output "X" give four lines: the first heading, that message, the second heading, then
    * "X".
    */
   private static void checkResult(MavenProject project, ScmResult result) throws MojoExecutionException {
      if (!result.isSuccess()) {
         String message = "Provider message:";
         message += System.getProperty("line.separator");
         // A null part is replaced by nothing; string concatenation would otherwise insert the
         // text "null".
         message = result.getProviderMessage() == null ? message + "" : message + result.getProviderMessage();
         message += System.getProperty("line.separator");
         message += "Command output:";
         message += System.getProperty("line.separator");
         message = result.getCommandOutput() == null ? message + "" : message + result.getCommandOutput();
         throw new MojoExecutionException("Failed updating project " + project.getArtifactId() + ". " 
               + message);
      }
   }
}
