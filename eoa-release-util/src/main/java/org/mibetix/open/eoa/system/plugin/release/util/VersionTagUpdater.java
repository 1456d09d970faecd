/*
 * Rewrites release version strings in a Maven POM and, depending on the artifact id, in related
 * POMs and a build script. updateProject parses the POM into a DOM and looks at a set of version
 * elements. Where an element's text equals fromVersion exactly, it swaps in toVersion, and it
 * writes the file back only if something changed. It then dispatches by artifact id to helpers
 * that find further POM files. Each found POM goes back through updateProject inside a throwaway
 * MavenProject that carries only the file, so every nested POM gets the same rules.
 * updateBuildScript instead does a plain text replace over a whole file.
 */
package org.mibetix.open.eoa.system.plugin.release.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class VersionTagUpdater {

    /**
     * Matching is exact string equality on the element text. For example, with fromVersion
     * "1.0-SNAPSHOT" and toVersion "1.0", a version reading "1.0-SNAPSHOT" becomes "1.0", while
     * one reading "1.0" or "2.0-SNAPSHOT" is left alone. A parse or write failure is wrapped in
     * MojoExecutionException.
     */
    public static void updateProject(MavenProject project, String fromVersion, String toVersion) throws MojoExecutionException {

        Document pom = null;


        try {
            DocumentBuilderFactory dbf = new DocumentBuilderFactoryImpl();
            // Every lookup below passes a QName in the POM 4.0.0 namespace, so the parser must
            // record namespace URIs on elements.
            dbf.setNamespaceAware(true);
            // Do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            DocumentBuilder builder = dbf.newDocumentBuilder();
            pom = builder.parse(project.getFile());
        } catch (Exception pe) {
            throw new MojoExecutionException("Error parsing pom.", pe);
        }

        // Set by any of the replacements below. When it stays false, the POM file is never opened
        // for writing.
        boolean modified = false;

        Element projectElement = pom.getDocumentElement();

        // Update parent version
        Element parentElement = DOMUtils.getChildElement(projectElement, new QName("http://maven.apache.org/POM/4.0.0", "parent"));
        if (parentElement != null) {
            Element versionElement = DOMUtils.getChildElement(parentElement, new QName("http://maven.apache.org/POM/4.0.0", "version"));
            // The replacement removes the first child and appends a fresh text node. The element
            // therefore holds only the new text whenever that first child was its sole content.
            Text textNode = (Text) versionElement.getFirstChild();
            if (textNode.getData().equals(fromVersion)) {
                versionElement.removeChild(textNode);
                versionElement.appendChild(pom.createTextNode(toVersion));
                modified = true;
            }
        }

        // Update project version
        Element versionElement = DOMUtils.getChildElement(projectElement, new QName("http://maven.apache.org/POM/4.0.0", "version"));
        if (versionElement != null) {
            Text textNode = (Text) versionElement.getFirstChild();
            if (textNode.getData().equals(fromVersion)) {
                versionElement.removeChild(textNode);
                versionElement.appendChild(pom.createTextNode(toVersion));
                modified = true;
            }
        }

        // Update dependencies in dependencyManagement
        Element dependencyManagementElement = DOMUtils.getChildElement(projectElement, new QName("http://maven.apache.org/POM/4.0.0", "dependencyManagement"));
        if (dependencyManagementElement != null) {
            Element dependenciesElement = DOMUtils.getChildElement(dependencyManagementElement, new QName("http://maven.apache.org/POM/4.0.0", "dependencies"));
            if (dependenciesElement != null) {
                for (Element dependencyElement : DOMUtils.getChildElements(dependenciesElement, new QName("http://maven.apache.org/POM/4.0.0", "dependency"))) {
                    Element groupElement = DOMUtils.getChildElement(dependencyElement, new QName("http://maven.apache.org/POM/4.0.0", "groupId"));
                    String groupId = DOMUtils.getText(groupElement);
                    // Only dependencies whose groupId starts with "org.mibetix" are
                    // touched, so third-party dependencies keep their version even when it equals
                    // fromVersion.
                    if (groupId.startsWith("org.mibetix")) {

                        // Dependencies with no explicit version element get a null here and are
                        // skipped, so versions they inherit elsewhere are not touched by this
                        // branch.
                        versionElement = DOMUtils.getChildElement(dependencyElement, new QName("http://maven.apache.org/POM/4.0.0", "version"));
                        if (versionElement != null) {
                            Text textNode = (Text) versionElement.getFirstChild();
                            if (textNode.getData().equals(fromVersion)) {
                                versionElement.removeChild(textNode);
                                versionElement.appendChild(pom.createTextNode(toVersion));
                                modified = true;
                            }
                        }
                    }
                }
            }

        }

        // Update dependencies
        Element dependenciesElement = DOMUtils.getChildElement(projectElement, new QName("http://maven.apache.org/POM/4.0.0", "dependencies"));
        if (dependenciesElement != null) {
            // Direct dependencies follow the same group filter and exact-match rule as the managed
            // ones above.
            List<Element> kids = DOMUtils.getChildElements(dependenciesElement, new QName("http://maven.apache.org/POM/4.0.0", "dependency"));
            for (Element dependencyElement : kids) {
                Element groupElement = DOMUtils.getChildElement(dependencyElement, new QName("http://maven.apache.org/POM/4.0.0", "groupId"));
                String groupId = DOMUtils.getText(groupElement);
                if (groupId.startsWith("org.mibetix")) {

                    versionElement = DOMUtils.getChildElement(dependencyElement, new QName("http://maven.apache.org/POM/4.0.0", "version"));
                    if (versionElement != null) {
                        Text textNode = (Text) versionElement.getFirstChild();
                        if (textNode.getData().equals(fromVersion)) {
                            versionElement.removeChild(textNode);
                            versionElement.appendChild(pom.createTextNode(toVersion));
                            modified = true;
                        }
                    }
                }
            }

        }

        // Dependencies in profiles
        Element profilesElement = DOMUtils.getChildElement(projectElement, new QName("http://maven.apache.org/POM/4.0.0", "profiles"));
        // Only each profile's own dependencies block is scanned. Other sections inside a profile
        // keep their versions.
        if (profilesElement != null) {
            List<Element> kids = DOMUtils.getChildElements(profilesElement, new QName("http://maven.apache.org/POM/4.0.0", "profile"));
            for (Element profileElement : kids) {

                dependenciesElement = DOMUtils.getChildElement(profileElement, new QName("http://maven.apache.org/POM/4.0.0", "dependencies"));
                if (dependenciesElement != null) {
                    List<Element> list = DOMUtils.getChildElements(dependenciesElement, new QName("http://maven.apache.org/POM/4.0.0", "dependency"));
                    for (Element dependencyElement : list) {
                        Element groupElement = DOMUtils.getChildElement(dependencyElement, new QName("http://maven.apache.org/POM/4.0.0", "groupId"));
                        String groupId = DOMUtils.getText(groupElement);
                        if (groupId.startsWith("org.mibetix")) {

                            versionElement = DOMUtils.getChildElement(dependencyElement, new QName("http://maven.apache.org/POM/4.0.0", "version"));
                            if (versionElement != null) {
                                Text textNode = (Text) versionElement.getFirstChild();
                                if (textNode.getData().equals(fromVersion)) {
                                    versionElement.removeChild(textNode);
                                    versionElement.appendChild(pom.createTextNode(toVersion));
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Properties
        Element propertiesElement = DOMUtils.getChildElement(projectElement, new QName("http://maven.apache.org/POM/4.0.0", "properties"));
        if (propertiesElement != null) {
            // Of all the properties, only partner.version is compared and replaced. Any other
            // property holding fromVersion is left unchanged.
            Element pvElement = DOMUtils.getChildElement(propertiesElement, new QName("http://maven.apache.org/POM/4.0.0", "partner.version"));
            if (pvElement != null) {
                Text textNode = (Text) pvElement.getFirstChild();
                if (textNode.getData().equals(fromVersion)) {
                    pvElement.removeChild(textNode);
                    pvElement.appendChild(pom.createTextNode(toVersion));
                    modified = true;
                }
            }
        }

        if (modified) {
            try {
                // Encoded as UTF-8, the encoding the serializer declares.
                OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(project.getFile()), "UTF-8");
                fileWriter.write(DOMSerializer.serializeNode(pom));
                fileWriter.flush();
                fileWriter.close();
            } catch (Exception ie) {
                throw new MojoExecutionException("Error updating pom.", ie);
            }
        }

        // A bare MavenProject, like the temporary ones built by the helpers, reports the artifact
        // id "empty-project". This check therefore keeps nested POMs from searching for test
        // suites of their own. The dispatch checks are independent, so one project can trigger
        // several. For example, "alakai-standalone-assembly" triggers both the test and system POM
        // updates.
        if (!project.getArtifactId().equals("empty-project")) {
            updateTestPOMs(project, fromVersion, toVersion);
        }

        if (project.getArtifactId().equals("alakai-standalone-assembly")) {
            updateSystemPOMs(project, fromVersion, toVersion);
        }

        if (project.getArtifactId().endsWith("archetype")) {
            updateArchetypePOMs(project, fromVersion, toVersion);
        }

        if (project.getArtifactId().equals("alakai-standalone-trunks")) {
            updateBuildScript(project, fromVersion, toVersion);
        }
    }

    /**
     * A missing src/it directory is not an error; the method simply returns. Every subdirectory
     * that FileFilterImpl passes is treated as a test suite and must contain
     * system/resources/alakai/etc/pom.xml, otherwise the release fails.
     */
    private static void updateTestPOMs(MavenProject project, String fromVersion, String toVersion) throws MojoExecutionException {

        File baseDir = project.getFile().getParentFile();
        File testDir = new File(baseDir, "src/it/");
        if (!testDir.exists()) {
            return;
        }
        // listFiles with a filter returns only the entries the filter accepts. The isDirectory
        // check below still skips any plain files among them.
        File[] suiteDirs = testDir.listFiles(new FileFilterImpl());
        for (File suiteDir : suiteDirs) {
            if (suiteDir.isDirectory()) {
                File pomFile = new File(suiteDir, "system/resources/alakai/etc/pom.xml");
                if (!pomFile.exists()) {
                    throw new MojoExecutionException("Project " + project.getArtifactId() + " missing test POM " + pomFile.getAbsolutePath());
                }
                // The temporary project carries only the file location. updateProject reads and
                // writes through it, and its default artifact id stops further dispatch.
                MavenProject temp = new MavenProject();
                temp.setFile(pomFile);
                updateProject(temp, fromVersion, toVersion);
            }
        }
    }

    /**
     * Unlike the POM updates, this replaces every occurrence of fromVersion anywhere in build.bat.
     * For example, a line "set V=1.0-SNAPSHOT" becomes "set V=1.0" when moving from "1.0-SNAPSHOT"
     * to "1.0". The script must exist, but it is rewritten only when it contains fromVersion.
     */
    private static void updateBuildScript(MavenProject project, String fromVersion, String toVersion) throws MojoExecutionException {
        File baseDir = project.getFile().getParentFile();
        File buildScript = new File(baseDir, "build.bat");
        if (!buildScript.exists()) {
            throw new MojoExecutionException("Project alakai missing build script " + buildScript.getAbsolutePath());
        }
        try {
            // Read and written back as UTF-8 so the round trip keeps the file's characters as
            // decoded.
            String input = FileUtils.readFileToString(buildScript, "UTF-8");
            if (input.contains(fromVersion)) {
                input = input.replace(fromVersion, toVersion);
                FileOutputStream out = new FileOutputStream(buildScript);
                ByteArrayInputStream in = new ByteArrayInputStream(input.getBytes("UTF-8"));
                IOUtils.copy(in, out);
                out.flush();
                out.close();
            }
        } catch (Exception ex) {
            // The cause is folded into the message text rather than chained as the exception's
            // cause.
            throw new MojoExecutionException("Error updating build script. " + ex);
        }
    }

    /**
     * The assembly's system directory is required. Each accepted subdirectory is one system
     * instance, searched recursively for etc/pom.xml files.
     */
    private static void updateSystemPOMs(MavenProject project, String fromVersion, String toVersion) throws MojoExecutionException {
        File baseDir = project.getFile().getParentFile();
        File systemDir = new File(baseDir, "src/main/assembly/system/");
        if (!systemDir.exists()) {
            throw new MojoExecutionException("Project alakai-standalone-assembly missing subdirectory " + systemDir.getAbsolutePath());
        }

        File[] systemInstanceDirs = systemDir.listFiles(new FileFilterImpl());
        for (File systemInstanceDir : systemInstanceDirs) {
            if (systemInstanceDir.isDirectory()) {
                recurseDirectory(systemInstanceDir, fromVersion, toVersion);
            }
        }
    }

    /**
     * Two fixed POM locations inside the archetype's resources are required. These are the
     * template POM and the template's own test-suite POM, and each goes through the full
     * updateProject logic.
     */
    private static void updateArchetypePOMs(MavenProject project, String fromVersion, String toVersion) throws MojoExecutionException {
        File baseDir = project.getFile().getParentFile();
        File pomFile = new File(baseDir, "src/main/resources/pom.xml");
        if (!pomFile.exists()) {
            throw new MojoExecutionException("Archetype project missing file " + pomFile.getAbsolutePath());
        }

        MavenProject temp = new MavenProject();
        temp.setFile(pomFile);
        updateProject(temp, fromVersion, toVersion);

        // The archetype's test POM sits at a fixed suite1 path instead of being found by scanning.
        // Any other suites in the template are not updated here.
        pomFile = new File(baseDir, "src/main/resources/src/it/suite1/system/resources/alakai/etc/pom.xml");
        if (!pomFile.exists()) {
            throw new MojoExecutionException("Archetype project missing file " + pomFile.getAbsolutePath());
        }
        MavenProject testTemp = new MavenProject();
        testTemp.setFile(pomFile);
        updateProject(testTemp, fromVersion, toVersion);

    }

    /**
     * Walks depth-first. A subdirectory named etc must hold pom.xml and is updated but not
     * descended into. Any other subdirectory is searched further, and plain files at every level
     * are ignored. For example, system/a/x/etc/pom.xml is found through a and then x.
     */
    private static void recurseDirectory(File systemInstanceDir, String fromVersion, String toVersion) throws MojoExecutionException {
        for (String name : systemInstanceDir.list()) {
            File f = new File(systemInstanceDir, name);
            if (f.isDirectory()) {
                if (name.equals("etc")) {
                    File pomFile = new File(systemInstanceDir, "etc/pom.xml");
                    if (!pomFile.exists()) {
                        throw new MojoExecutionException("Project alakai-standalone-assembly missing system POM " + pomFile.getAbsolutePath());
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
