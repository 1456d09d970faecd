/*
 * Turns a Maven project into an IzPack installer. It expands Maven values in the install
 * descriptor, unpacks the izpack-distro plugin dependency as the IzPack home, and copies chosen
 * runtime dependencies into that home. It then compiles the installer jar and attaches it, plus
 * any matching pack files, to the project. execute drives the whole flow: interpolateFile writes
 * the expanded descriptor to a temp file, and copyIzPackDependency finds project artifacts by
 * groupId:artifactId. The IzPack home is set and filled before the compiler is created, so the
 * copied files are in place when compilation runs.
 */
package org.mibetix.open.eoa.system.plugin.izpack;

import com.izforge.izpack.compiler.CompilerConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.ArtifactUtils;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.resolver.filter.ScopeArtifactFilter;
import org.apache.maven.model.Build;
import org.apache.maven.model.Model;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectHelper;
import org.apache.maven.project.path.DefaultPathTranslator;
import org.apache.maven.project.path.PathTranslator;
import org.mibetix.open.eoa.system.plugin.izpack.util.FileUtils;
import org.mibetix.open.eoa.system.plugin.izpack.util.InterpolationHelper;

/**
 * A Maven plugin to build IzPack installations.
 *
 * @goal izpack
 * @requiresDependencyResolution runtime
 */
public class IzPackMojo extends AbstractMojo {
	
	/**
     * The maven project model.
     *
     * @parameter expression="${project}"
     * @required
     */
    private MavenProject project;
	
	/**
	 *	@parameter alias="workDirectory" expression="${project.build.directory}"
	 **/
    private String workDirectory;
    
    /**
	 *	@parameter alias="outputDirectory" expression="${project.build.outputDirectory}"
	 **/
    private String outputDirectory;
    
    /**
     * @parameter expression="${project.build.finalName}"
     *            type="String"
     */
    private String finalName;
	
	/**
	 * @parameter expression="${plugin.artifacts}"
	 **/
	private List<DefaultArtifact> pluginArtifacts;
				
	/**
	 * @component
	 **/
	private MavenProjectHelper projectHelper;
	
	/**
	 * @parameter
	 **/
	private String installationType;
	
	/**
	 * @parameter
	 **/
	private String installationFile;
	
	/**
	 * @parameter alias="panels"
	 **/
	private List<Panel> panels = new ArrayList<Panel>();
	
	/**
	 * @parameter alias="customActions"
	 **/
	private List<CustomAction> customActions = new ArrayList<CustomAction>();
	
	/**
	 * @parameter alias="resources"
	 **/
	private List<Resource> resources = new ArrayList<Resource>();
	
	/**
	 * @parameter alias="installationJars"
	 **/
	private List<InstallationJar> installationJars = new ArrayList<InstallationJar>();
	
	/**
	 * @parameter alias="packFileExtensionType"
	 **/
	private String packFileExtensionType;

	public void execute() throws MojoExecutionException {
		getLog().info(" ======= IzPackMojo settings =======");
		getLog().info("workDirectory["+workDirectory+"]");
		getLog().info("outputDirectory["+outputDirectory+"]");
		getLog().info("installationFile["+installationFile+"]");
		
		String input = null;
		try {
			// interpolateFile fails with FileNotFoundException when installationFile does not
			// exist, and that failure surfaces here as a MojoExecutionException.
			input = interpolateFile(installationFile,	project.getModel()).getAbsolutePath();
		} catch (Exception ex) {
			throw new MojoExecutionException("Error replacing maven vars. "+ex);
		}
		
		File izpackDistro = null;
		// Only the artifactId is compared, so the first plugin artifact named izpack-distro is
		// used whatever its groupId.
		for (DefaultArtifact defaultArtifact : pluginArtifacts) {
			String artifactID =  defaultArtifact.getArtifactId();
			if ( artifactID.equals("izpack-distro") ) {
				izpackDistro = defaultArtifact.getFile();
				break;
			}
		}
		File izpackDirectory = new File(outputDirectory,"izpack");
		if ( izpackDistro == null ) {
			throw new MojoExecutionException("Missing plugin dependency 'izpack-distro'");
		} else {
			// An existing izpack directory is reused untouched, so an unpack left from an earlier
			// build stays in use until the output directory is cleaned.
			if ( izpackDirectory.exists() ) {
				getLog().warn("izpack distro already upacked to build dir? skipping.");
			} else {
				getLog().info("unpacking izpack distribution to build directory ...");
				FileUtils.unpackArchive(izpackDistro, izpackDirectory);	
			}
		}
		// The IzPack home is set statically and has to be in place before the CompilerConfig below
		// is constructed.
		CompilerConfig.setIzpackHome(izpackDirectory.getAbsolutePath());
		
		for (CustomAction customAction : this.customActions) {
			String name = customAction.getName();
			String versionlessKey 	= customAction.getVersionlessKey();
			String classifier		= customAction.getClassifier();
			// The suffix is added only when missing, so a name of "myAction" and one of
			// "myAction.jar" both produce bin/customActions/myAction.jar.
			if ( !name.endsWith(".jar") ) {
				name += ".jar";
			}
			File targetFile = new File(izpackDirectory,"bin/customActions/"+name);
			copyIzPackDependency(versionlessKey,classifier,"jar",targetFile);
		}
		
		for (Resource resource : this.resources) {
			String name = resource.getName();
			String versionlessKey 	= resource.getVersionlessKey();
			String classifier		= resource.getClassifier();
			String type				= resource.getType();
			// Unlike the jar-based lists, resources keep their configured name unchanged and are
			// matched by their configured type.
			File targetFile = new File(izpackDirectory,"res/"+name);
			copyIzPackDependency(versionlessKey,classifier,type,targetFile);
		}
		
		for (Panel panel : this.panels) {
			String name = panel.getName();
			String versionlessKey 	= panel.getVersionlessKey();
			String classifier		= panel.getClassifier();
			if ( !name.endsWith(".jar") ) {
				name += ".jar";
			}
			File targetFile = new File(izpackDirectory,"bin/panels/"+name);
			copyIzPackDependency(versionlessKey,classifier,"jar",targetFile);
		}
		
		for (InstallationJar jar : this.installationJars) {
			String name = jar.getName();
			String versionlessKey 	= jar.getVersionlessKey();
			String classifier		= jar.getClassifier();
			if ( !name.endsWith(".jar") ) {
				name += ".jar";
			}
			File targetFile = new File(izpackDirectory,"lib/"+name);
			copyIzPackDependency(versionlessKey,classifier,"jar",targetFile);
		}
		
		// For example, a finalName of "app-1.0" gives outputDirectory/app-1.0-install.jar.
		File targetFile = new File(outputDirectory,finalName+"-install.jar");
		CompilerConfig compilerConfig = null;
		try {
			getLog().info("compiling izpack installation ...");
			compilerConfig = new CompilerConfig(input,outputDirectory,installationType,targetFile.getAbsolutePath());
			compilerConfig.executeCompiler();
		} catch (Exception ex) {
			throw new MojoExecutionException("Error compiling izpack installation file. "+ex);
		}
		
		// The installer is attached with type jar and classifier "install", so it is installed and
		// deployed next to the main artifact.
		projectHelper.attachArtifact(project,"jar","install",targetFile);
		
		String classifier = null;
		File outputDir 	  = new File(outputDirectory);
		File[] list 	  = outputDir.listFiles();
		// Pack files written beside the installer are attached with a classifier cut from their
		// name, running from "install.pack" up to the extension. For example, with
		// packFileExtensionType "jar", "app-install.pack0.jar" has begin 4 and end 17 and gives
		// classifier "install.pack0". The installer jar itself has no "install.pack" in its name,
		// so it is not attached twice.
		for (File file : list) {
			String name = file.getName();
			int begin 	= name.indexOf("install.pack");
			int end 	= name.indexOf("."+packFileExtensionType);
			if ( begin > -1 && end > -1 ) {
				classifier = name.substring(begin,end);
				projectHelper.attachArtifact(project,packFileExtensionType,classifier,file);
			}
		}
	}
	
	/**
	 * Reads the descriptor, replaces Maven expressions using the project model and a build
	 * context, and returns a temp file holding the result.
	 */
	private File interpolateFile(String input, Model model) throws Exception {
		// The existence check runs before any reading, so the error names the absolute path that
		// was looked for.
		if ( !new File(input).exists() ) {
			throw new FileNotFoundException(new File(input).getAbsolutePath());
		}
		// System properties form the base of the context; the basedir and build.* entries put
		// after them replace any system property of the same name.
		Map buildContext = new HashMap(System.getProperties());
		
		File projectDir = project.getBasedir();
		buildContext.put("basedir",project.getBasedir().getAbsolutePath());
		PathTranslator pathTranslator = new DefaultPathTranslator();
		Build build = model.getBuild();
		
		// alignToBaseDirectory resolves relative build paths against the project base directory,
		// so the values placed in the descriptor are absolute.
		buildContext.put("build.directory",pathTranslator.alignToBaseDirectory(build.getDirectory(),projectDir));
		buildContext.put("build.outputDirectory",pathTranslator.alignToBaseDirectory(build.getOutputDirectory(),projectDir));
		buildContext.put("build.testOutputDirectory",pathTranslator.alignToBaseDirectory(build.getTestOutputDirectory(),projectDir));
		buildContext.put("build.sourceDirectory",pathTranslator.alignToBaseDirectory(build.getSourceDirectory(),projectDir));
		buildContext.put("build.testSourceDirectory",pathTranslator.alignToBaseDirectory(build.getTestSourceDirectory(),projectDir));
		
		String config;
		FileInputStream configIn = new FileInputStream(input);
		try {
			// The descriptor is read as UTF-8 and written back as UTF-8, so its characters survive
			// the round trip.
			config = IOUtils.toString(configIn,"UTF-8");
		} finally {
			configIn.close();
		}
		InterpolationHelper helper = new InterpolationHelper(getLog(),buildContext);
		config = helper.interpolate(config,model);
		
		// The temp file is removed only when the JVM exits; it must outlive this method because
		// the compiler reads it later in execute.
		File temp = File.createTempFile("izpack",".xml");
		temp.deleteOnExit();
		FileOutputStream out = new FileOutputStream(temp);
		ByteArrayInputStream in = new ByteArrayInputStream(config.getBytes("UTF-8"));
		IOUtils.copy(in,out);
		out.flush();
		out.close();
		return temp;
	}
	
	/**
	 * Copies the first runtime-filtered dependency whose type, optional classifier and
	 * groupId:artifactId key match into targetFile. If none matches, it only logs a warning.
	 */
	private void copyIzPackDependency(String versionlessKey,String classifier,String type,File targetFile) throws MojoExecutionException {
		// Maven's runtime scope filter also lets compile-scoped dependencies through.
		ScopeArtifactFilter runtimeFilter = new ScopeArtifactFilter("runtime");
		Iterator itr = project.getArtifacts().iterator();
		File artifactFile 	= null;
		String artifactID = null;
		while ( itr.hasNext() ) {
			Artifact dependency = (Artifact) itr.next();
			if ( !runtimeFilter.include(dependency) ) {
				continue;
			}
			if ( !dependency.getType().equals(type) ) {
				continue;
			}
			
			// A null classifier accepts any dependency. A given classifier, for example "bin",
			// skips dependencies with no classifier and those with any other classifier.
			if ( classifier != null ) {
				if ( dependency.getClassifier() == null ) {
					continue;
				}
				if ( !dependency.getClassifier().equals(classifier) ) {
					continue;
				}
			}
			
			String groupID = dependency.getGroupId();
			artifactID = dependency.getArtifactId();
			String key = ArtifactUtils.versionlessKey(groupID,artifactID);
			if ( key.equals(versionlessKey) ) {
				artifactFile = dependency.getFile();
				break;
			}
		}
		// A missing dependency does not stop the build; the installer is then compiled without
		// that file.
		if ( artifactFile == null ) {
			getLog().warn("izpack resource "+versionlessKey+":"+classifier+":"+type+" not defined as a 'runtime' scoped project dependency.");
		} else {
			FileUtils.copyFile(artifactFile,targetFile);
		}
	}
	
}
