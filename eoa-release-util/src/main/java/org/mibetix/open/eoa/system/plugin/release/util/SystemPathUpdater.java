/*
 * Rewrites the version inside specification-eoa-api jar paths in the systemPath elements of a POM,
 * from fromVersion to toVersion. The file is saved only when something changed. After its own POM,
 * updateProject finds related POMs at fixed paths: integration-test suites, archetype templates,
 * and etc directories nested under an assembly's systems. It calls itself on each of them through
 * a throwaway MavenProject that holds just that file. Any parse failure, write failure or missing
 * required POM surfaces as a MojoExecutionException.
 */
package org.mibetix.open.eoa.system.plugin.release.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class SystemPathUpdater {
   public static void updateProject(MavenProject project, 
         String fromVersion, String toVersion) throws MojoExecutionException {
      Document pom = null;
      try { 
         DocumentBuilderFactory dbf = new DocumentBuilderFactoryImpl();
         // Namespace awareness is needed because elements are looked up by QName in the POM
         // namespace.
         dbf.setNamespaceAware(true);
         DocumentBuilder builder = dbf.newDocumentBuilder();
         pom = builder.parse(project.getFile());
      } catch (Exception pe) {
         throw new MojoExecutionException("Error parsing pom.", pe);
      }
            
      boolean modified = false;
            
      Element projectElement = pom.getDocumentElement();
      Element dependenciesElement = DOMUtils.getChildElement(projectElement, 
            new QName(Constants.POM_TNS, "dependencies"));
      if (dependenciesElement != null) {
         List<Element> kids = DOMUtils.getChildElements(dependenciesElement, 
               new QName(Constants.POM_TNS, "dependency"));
         for (Element dependencyElement : kids) {
            Element systemPathElement = DOMUtils.getChildElement(dependencyElement, 
                  new QName(Constants.POM_TNS, "systemPath"));
            if (systemPathElement != null) {
               Text textNode = (Text)systemPathElement.getFirstChild();
               String current = textNode.getData();
               
               // Example: "lib/x/specification-eoa-api-1.0.jar" gives begin 5, so begin + 23 lands
               // on "1.0". The end is the first ".jar" after that name.
               int begin = current.indexOf("/specification-eoa-api-");
               int end = current.indexOf(".jar", begin);
               
               // Both markers must be present; a systemPath without the jar name, or without
               // ".jar" after it, is left as it is.
               if ((begin > -1) && (end > -1)) {
                  // skip past "/specification-eoa-api-" to the version
                  begin += 23;
                  String target = current.substring(begin, end);
                  // The comparison is exact string equality, so a fromVersion of "1.0" does not
                  // match "1.0-SNAPSHOT".
                  if (target.equals(fromVersion)) {
                     // The text node is replaced, not edited. Example: with fromVersion "1.0" and
                     // toVersion "1.1", "lib/x/specification-eoa-api-1.0.jar" becomes
                     // "lib/x/specification-eoa-api-1.1.jar".
                     systemPathElement.removeChild(textNode);
                     // Only the version before ".jar" is changed, not other occurrences in the path.
                     String replacement = current.substring(0, begin) + toVersion + current.substring(end);
                     systemPathElement.appendChild(pom.createTextNode(replacement));
                     
                     modified = true;
                  }
               }
            }
         }
      }
      
      // The POM is rewritten only when at least one path changed, so an untouched file is never
      // written. A changed POM is serialized from the parsed document and overwrites the original
      // in UTF-8.
      if (modified) {
         try {
            OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(project.getFile()), "UTF-8");
            fileWriter.write(DOMSerializer.serializeNode(pom));
            fileWriter.flush();
            fileWriter.close();
         } catch (Exception ie) {
            throw new MojoExecutionException("Error updating pom.", ie);
         }
      }
      
      // POMs reached through the nested calls use a new MavenProject, whose default artifact id in
      // Maven is "empty-project". This check therefore stops those nested POMs from searching for
      // test suites of their own.
      if (!project.getArtifactId().equals("empty-project")) {
         updateTestPOMs(project, fromVersion, toVersion);
      }
      
      // Example: an artifact id such as "foo-archetype" also has its template POMs updated.
      if (project.getArtifactId().endsWith("archetype")) {
         updateArchetypePOMs(project, fromVersion, toVersion);
      }
      
      if (project.getArtifactId().equals("alakai-standalone-assembly")) {
         updateSystemPOMs(project, fromVersion, toVersion);
      }
   }
   
   /**
    * Each directory under src/it that FileFilterImpl accepts is a test suite and must contain
    * system/resources/alakai/etc/pom.xml, or the whole update fails. A project without src/it is
    * not an error.
    */
   private static void updateTestPOMs(MavenProject project, 
         String fromVersion, String toVersion) throws MojoExecutionException {
      File baseDir = project.getFile().getParentFile();
      File testDir = new File(baseDir, "src/it/");
      if (!testDir.exists()) {
         // no integration test suites to update
         return;
      }
      File[] suiteDirs = testDir.listFiles(new FileFilterImpl());
      for (File suiteDir : suiteDirs) {
         if (suiteDir.isDirectory()) {
            File pomFile = new File(suiteDir, "system/resources/alakai/etc/pom.xml");
            if (!pomFile.exists()) {
               throw new MojoExecutionException("Project " + project.getArtifactId() 
                     + " missing test POM " + pomFile.getAbsolutePath());
            }
            MavenProject temp = new MavenProject();
            temp.setFile(pomFile);
            // The nested call treats the suite POM like any other POM, including the follow-up
            // steps chosen by artifact id.
            updateProject(temp, fromVersion, toVersion);
         }
      }
   }

   /**
    * A missing system directory is an error here, unlike src/it for test suites. Each accepted
    * subdirectory is searched for etc/pom.xml files by recurseDirectory.
    */
   private static void updateSystemPOMs(MavenProject project, 
         String fromVersion, String toVersion) throws MojoExecutionException {
      File baseDir = project.getFile().getParentFile();
      File systemDir = new File(baseDir, "src/main/assembly/system/");
      if (!systemDir.exists()) {
         throw new MojoExecutionException("Project alakai-standalone-assembly missing subdirectory "
               + systemDir.getAbsolutePath());
      }
      File[] systemInstanceDirs = systemDir.listFiles(new FileFilterImpl());
      for (File systemInstanceDir : systemInstanceDirs) {
         if (systemInstanceDir.isDirectory()) {
            recurseDirectory(systemInstanceDir, fromVersion, toVersion);
         }
      }
   }
   
   /**
    * Updates the archetype's template POM and the one test-suite POM it ships. Both must exist,
    * and the first is updated before the second is checked.
    */
   private static void updateArchetypePOMs(MavenProject project, 
         String fromVersion, String toVersion) throws MojoExecutionException {
      File baseDir = project.getFile().getParentFile();
      File pomFile = new File(baseDir, "src/main/resources/pom.xml");
      if (!pomFile.exists()) {
         throw new MojoExecutionException("Archetype project missing file " + pomFile.getAbsolutePath());
      }
      MavenProject temp = new MavenProject();
      temp.setFile(pomFile);
      updateProject(temp, fromVersion, toVersion);
         
      pomFile = new File(baseDir, "src/main/resources/src/it/suite1/system/resources/alakai/etc/pom.xml");
      if (!pomFile.exists()) {
         throw new MojoExecutionException("Archetype project missing file " + pomFile.getAbsolutePath());
      }
      MavenProject testTemp = new MavenProject();
      testTemp.setFile(pomFile);
      updateProject(testTemp, fromVersion, toVersion);
   }

   /**
    * Searches depth first. A subdirectory named etc has its pom.xml updated and is not searched
    * further; any other subdirectory is searched recursively; plain files are skipped. Example:
    * sysA/node/etc/pom.xml is found through node, but nothing below sysA/etc other than its
    * pom.xml is visited.
    */
   private static void recurseDirectory(File systemInstanceDir, 
         String fromVersion, String toVersion) throws MojoExecutionException {
      for (String name : systemInstanceDir.list()) {
         File f =  new File(systemInstanceDir, name);
         if (f.isDirectory()) {
            if (name.equals("etc")) {
               File pomFile = new File(systemInstanceDir, "etc/pom.xml");
               // An etc directory without pom.xml stops the whole update.
               if (!pomFile.exists()) {
                  throw new MojoExecutionException("Project alakai-standalone-assembly missing system POM "
                        + pomFile.getAbsolutePath());
               }
               MavenProject temp = new MavenProject();
               temp.setFile(pomFile);
               updateProject(temp, fromVersion, toVersion);
            } else {
               recurseDirectory(f, fromVersion, toVersion);
            }
         }
      }
   }
}
