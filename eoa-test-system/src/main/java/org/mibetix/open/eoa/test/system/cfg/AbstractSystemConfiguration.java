package org.mibetix.open.eoa.test.system.cfg;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.xml.DOMConfigurator;
import org.mibetix.open.eoa.test.system.dependency.FactoryDependencyImpl;
import org.mibetix.open.eoa.test.system.util.FactoryDependencyDeployment;
import org.mibetix.open.eoa.test.system.util.SetupException;
import org.mibetix.specification.eoa.ComponentDependency;
import org.mibetix.specification.eoa.Deployment;
import org.mibetix.specification.eoa.DeploymentClassLoader;
import org.mibetix.specification.eoa.DeploymentContext;
import org.mibetix.specification.eoa.DeploymentException;
import org.mibetix.specification.eoa.FactoryDependency;
import org.mibetix.specification.eoa.FeatureDependency;
import org.mibetix.specification.eoa.OtherDependency;
import org.mibetix.specification.eoa.ProvidedDependency;
import org.mibetix.specification.eoa.ScopedDependency;
import org.mibetix.specification.eoa.SharedClassLoader;
import org.mibetix.specification.eoa.SharedDependency;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.ExtensionFactoryContext;
import org.mibetix.specification.eoa.ext.ExtensionFactoryDependencies;
import org.mibetix.specification.eoa.ext.ExtensionFactoryDeployment;
import org.mibetix.specification.eoa.system.SystemClassLoader;

/**
 * Boots an EOA test system via reflection from the jars in eoa.system.lib.dir, then looks up the
 * deployment under test from the eoa.system.dut.* properties.
 */
public class AbstractSystemConfiguration 
							implements SystemConfiguration {	
	
	protected org.mibetix.specification.eoa.system.System system;

	protected String myOrganizationID;
	protected String myArtifactID;
	protected String myExtension;
	protected String myVersion;
	
	protected File baseDir;
	protected File resourcesDir;
	protected File classesDir;
	protected File containerFile;
	protected File serverFile;
	protected File etcDir;	
	protected Class<?> systemImplClass;
				
	/**
	 * Stays 0 until the bootstrap thread stores the return value of SystemImpl.main under the
	 * system lock. A negative value ends the startup wait and makes setUp return false.
	 */
	protected transient int exitCode;

	protected Deployment deploymentUnderTest;

	public AbstractSystemConfiguration() {
	}
	
	public boolean setUp() throws Exception {
		
		// Fetch the coordinates of the deployment under test from the
		// system properties.
		myOrganizationID = System.getProperty("eoa.system.dut.groupid");
		myArtifactID = System.getProperty("eoa.system.dut.artifactid");
		myExtension = System.getProperty("eoa.system.dut.packaging");
		myVersion = System.getProperty("eoa.system.dut.version");
	
		// Path related stuff.
		baseDir = new File(System.getProperty("basedir"));
		classesDir = new File(baseDir,"target/classes");
		resourcesDir = new File(System.getProperty("testClassesDirectory"));
		
		// Skip setting up the system when there are no test classes to run.
		if (!this.testsExist(this.resourcesDir)) {
			// No system is built when there are no compiled tests. destroy() checks the same
			// condition and also returns true.
			return true;
		}
		
		// Must run before bootstrapSystem, which reads eoa.system.lib.dir and etcDir set here.
		Map<String,Object> testProperties = this.setSystemProperties();
		
		// Record the coordinates of the deployment under test in the
		// test properties
		this.defineFactoryUnderTest(testProperties);
		
		this.addMockFactoryDependencies(testProperties);
		
		// Add mock component dependencies to the testProperties map so they can
		// be added to the system at bootup
		testProperties.put("mockComponentDependencies", this.getMockComponentDependencies());
	
		// Bootstrap the system and wait until it has started.
		return this.bootstrapSystem();

	}
	
	public boolean destroy() {
		
		if (!testsExist(this.resourcesDir)) {
			return true;
		}
		
		// The system instance was never obtained, so there is nothing to shut down.
		if (system == null) {
			return false;
		}
		
		// Stays false if the reflective shutdown call throws.
		Boolean success = false;
		
		try {
			
			// invoke the shutdown method on the system to shutdown the system
			Method shutdownMethod = systemImplClass.getDeclaredMethod("shutdown");
			success = (Boolean)shutdownMethod.invoke(system);
				
		}
		catch(Exception ex) {
			System.err.println(ex.toString());
		}		
		
		return success.booleanValue();
	}
	
	protected Set<FactoryDependency> getMockFactoryDependencies() {
		// No mock dependencies by default. Subclasses
		// override this method to inject their own mock dependencies.
		return Collections.EMPTY_SET;
	}

	protected Set<ComponentDependency> getMockComponentDependencies() {
		// Default component tests to not having mock dependencies.  Subclasses
		// override this method to inject their own mock dependencies.
		return Collections.EMPTY_SET;
	}
	
	private Map<String,Object> setSystemProperties() 
							throws Exception {
		// Root directory of the test system configuration.
		File systemDir = new File(this.resourcesDir, "alakai");
		System.setProperty("eoa.system.dir", systemDir.getAbsolutePath());
		
		// Define etc directory. The config.xml for this deployment is within
		// this directory. The log4j.xml is also here.
		this.etcDir = new File(systemDir,"etc/");
		System.setProperty("eoa.system.etc.dir",this.etcDir.getAbsolutePath());

		String containerConfigDir = "org.mibetix.open.eoa.ext.standalone-10-container";
		String serverConfigDir = "org.mibetix.open.eoa.ext.standalone-10-server";
		
		this.containerFile = new File(this.etcDir,containerConfigDir + File.separator + "config.xml");
		this.serverFile = new File(this.etcDir, serverConfigDir + File.separator + "config.xml");
		
		// Define the location of the alakai system on this drive as defined by
		// the ALAKAI_HOME environment variable.
		String prop = java.lang.System.getenv().get("ALAKAI_HOME");
		// ALAKAI_HOME is mandatory; its lib directory supplies the system jars.
		if (prop == null) {
			throw new SetupException("Environment variable ALAKAI_HOME not set.");
		}
		File homeDir = new File(new File(prop).getCanonicalPath());
		File libDir = new File(homeDir,"lib");
		System.setProperty("eoa.system.lib.dir", libDir.getAbsolutePath());
		
		// Define the 'shared' var and tmp directories access
		// to deployments within this system
		File varDir = new File(baseDir,"target/var");
		if (!varDir.exists()) {
			// deleteOnExit only removes a directory that is empty at exit. A directory that
			// already existed is not marked at all.
			varDir.mkdir();
			varDir.deleteOnExit();
		}
		System.setProperty("eoa.system.var.dir", varDir.getAbsolutePath());
		
		File tmpDir = new File(baseDir,"target/tmp");
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
			tmpDir.deleteOnExit();
		}
		System.setProperty("eoa.system.tmp.dir", tmpDir.getAbsolutePath());

		// Default namespace of the system under test.
		String namespace = "http://mycompany.com/eoa/component";
		System.setProperty("eoa.system.namespace",namespace);
		
		Map<String,Object> testProperties = new HashMap<String,Object>();
		// The map is stored by reference, so entries added after this call are still visible to
		// the booted system through this property.
		java.lang.System.getProperties().put("eoa.system.test.properties",testProperties);

		
		return testProperties;
	}

	private boolean bootstrapSystem() 
							throws Exception {
		/*
		 * Boot the system using reflection within a class loader built
		 * from the jars in the system lib directory.
		 */
		
		String prop = System.getProperty("eoa.system.lib.dir");
		File libDir = new File(new File(prop).getCanonicalPath());
		if (!libDir.exists()) {
			throw new SetupException("required property 'eoa.system.lib.dir' " +
					"points to an invalid path '" 
					+ libDir.getAbsolutePath() + "'.");
		}
		
		// Every file whose name ends in "jar" becomes a URL on the system class loader.
		File[] contents = libDir.listFiles(new JarFilter());
		if (contents.length == 0) {
			throw new SetupException("no system artifacts found "
					+ "within dir " + libDir.toString());
		}
		
		URL[] artifacts = new URL[contents.length];
		for (int i=0; i<contents.length;i++) {
			artifacts[i] = contents[i].toURI().toURL();
		}		
		
		// Either loader is null when its property is unset.
		ClassLoader pcl = (ClassLoader)
			java.lang.System.getProperties()
			.get("eoa.system.parent.classloader");
		
		SharedClassLoader scl = (SharedClassLoader)
			java.lang.System.getProperties()
				.get("eoa.system.shared.classloader");
		
		// Create the system class loader and attach the shared class loader.
		final ClassLoader systemClassLoader = new SystemClassLoader(pcl,artifacts);
		((SystemClassLoader)systemClassLoader).setSharedClassLoader(scl);
	
		File loggingConfig = new File(this.etcDir,"log4j.xml");
		if (!loggingConfig.exists()) {
			throw new SetupException("missing logging configuration "
					+ loggingConfig.getCanonicalPath());
		}

		ClassLoader current 
			= Thread.currentThread().getContextClassLoader();
		
		try {
			// log4j is configured with the system loader as context loader so that classes named
			// in log4j.xml resolve against the system jars. The finally block restores the
			// caller's loader.
			Thread.currentThread().setContextClassLoader(systemClassLoader);
			DOMConfigurator.configure(loggingConfig.getCanonicalPath());
			
			// Set all WriterAppender objects so that they use UTF-8 to encode their output.
			Enumeration<?> e = Logger.getRootLogger().getAllAppenders();
			while(e.hasMoreElements()) {
				Appender appender = (Appender)e.nextElement();
				if (appender instanceof WriterAppender) {
					((WriterAppender)appender).setEncoding("UTF-8");
				}
			}
			
		}
		finally {
			Thread.currentThread().setContextClassLoader(current);
		}		
	
		// Now initialize jcl to use log4j.
		java.lang.System.setProperty("org.apache.commons.logging.LogFactory",
							"org.apache.commons.logging.impl.LogFactoryImpl");
		
		/*
		 * Load the system implementation and obtain its singleton instance.
		 */				

		try {
			systemImplClass 
				= systemClassLoader.loadClass("org.mibetix.open.eoa.system.alakai.standalone.SystemImpl");

			Method getInstance = systemImplClass.getMethod("getInstance");
			// getInstance is static, so the target argument is ignored.
			Object obj = getInstance.invoke(systemImplClass);
			system = org.mibetix.specification.eoa.system.System.class.cast(obj);
		}
		catch(Exception ex) {
			throw new SetupException(ex.toString());
		}
		
		// Invoke main() on the system asynchronously
		Thread bootstrapper = new Thread() {
		    public void run() {
		    	try {
				    // Run SystemImpl.main with the container and server
				    // configuration files.
					Class<?>[] signature = new Class[] {
						java.io.File.class,
						java.io.File.class
					};
					Method mainMethod = systemImplClass.getDeclaredMethod("main",signature);
		
					// exitCode is written and notifyAll is called under the same monitor the main
					// thread waits on, so the waiter sees the final code.
					synchronized(system) {
						exitCode = (Integer)mainMethod.invoke(
								systemImplClass,containerFile,serverFile);
						system.notifyAll();
					}
				}
				catch(Exception ex) {
					java.lang.System.err.println(ex.toString());
					synchronized(system) {
						exitCode = -1;
						system.notifyAll();
					}
				}

		    }
		};

		bootstrapper.setContextClassLoader(systemClassLoader);
		bootstrapper.start();
		
		Method isStarted = systemImplClass.getDeclaredMethod("isStarted");
		synchronized (system) {
			// Waits until isStarted reports true or main returns a negative code. The loop
			// re-checks after every wakeup, and interrupts are swallowed.
			while (exitCode > -1 && isStarted.invoke(system).equals(Boolean.FALSE)) {
				try {
					system.wait();
				}
				catch(InterruptedException ignore) {
				}
			}			
		}
		
		if (exitCode < 0) {
			return false;
		}
		
		// Now invoke system.resumeAll() to run all deployments actively within
		// this system

		Method resumeAll = systemImplClass.getDeclaredMethod("resumeAll");
		// resumeAll is only called once the system reports started.
		resumeAll.invoke(system);
		
		// Look up the deployment under test.
		if (this.myExtension.equals("eoa-component")) {
			String ref = myOrganizationID + "/" + myArtifactID + "/" + myVersion + "/" + myExtension;
			this.deploymentUnderTest = system.getComponentDeployment(ref);
			if (deploymentUnderTest == null) {
				throw new SetupException("Component deployment under test' " 
						+ ref + "' was never deployed.");
			}
		}
		else {
			String vref = myOrganizationID + "/" + myArtifactID + "/" + myExtension;
			if (system.getExtensionFactory(vref) == null) {
				throw new SetupException("Deployment for factory under test' " 
						+ vref + "' was never deployed.");
			}
			this.deploymentUnderTest = 
				system.getExtensionFactory(vref).getFactoryContext().getDeployment();
		}
		
		return true;
	}
	
	private void defineFactoryUnderTest(Map<String,Object> testProperties) throws DeploymentException {
		 		
		// These may be null if the properties were never set; the null is stored as is.
		Object dcl = java.lang.System.getProperties().get("eoa.system.deployment.classloader");
		Object scl = java.lang.System.getProperties().get("eoa.system.shared.classloader");
		
		testProperties.put("organizationID", this.myOrganizationID);
		testProperties.put("artifactID", this.myArtifactID);
		testProperties.put("version",this.myVersion);
		testProperties.put("extension", this.myExtension);
		testProperties.put("deploymentClassLoader",dcl);
		testProperties.put("sharedClassLoader",scl);
									
	}
 	
	private void addMockFactoryDependencies(Map<String,Object> testProperties) {
		
		// Add the mock factory dependencies to the testProperties along with
		// an ExtensionFactoryContext for the deployment of each of them.
		Set<FactoryDependency> mockFactoryDependencies 
								= this.getMockFactoryDependencies();
		Set<DeploymentContext> mockFactoryDeployments 
					= new HashSet<DeploymentContext>();
		for (FactoryDependency efd : mockFactoryDependencies) {
			
			Object dcl = java.lang.System.getProperties()
					.get("eoa.system.deployment.classloader");
			
			File file = efd.getFile();
			String organizationID = efd.getOrganizationID();
			String artifactID = efd.getArtifactID();
			String version = efd.getVersion();
			String extension = efd.getExtension();
			List<ProvidedDependency> prds = efd.getProvidedDependencies();
			List<SharedDependency> shds = efd.getSharedDependencies();
			List<ScopedDependency> scds = efd.getScopedDependencies();
			List<FeatureDependency> ffds = efd.getFeatureDependencies();
			Map<String,OtherDependency> ods = efd.getOtherDependencies();
			ExtensionFactoryDependencies dd 
				= new ExtensionFactoryDependencies(prds,shds,scds,ffds,ods);

			// Every mock factory dependency must be a FactoryDependencyImpl, otherwise a
			// ClassCastException aborts setUp.
			ExtensionFactory.Provider p = ((FactoryDependencyImpl)efd).getProvider();
			ExtensionFactoryDeployment deployment = new FactoryDependencyDeployment(
					organizationID,artifactID,version,extension,file,dd,p);
			
			ExtensionFactoryContext efc 
				= new ExtensionFactoryContext(
						deployment, (DeploymentClassLoader)dcl);

			mockFactoryDeployments.add(efc);
		}
		
		testProperties.put("mockFactoryDependencies", mockFactoryDependencies);
		testProperties.put("mockFactoryDeployments", mockFactoryDeployments);
	}

	/**
	 * Depth-first search that stops at the first ".class" file. It returns false for an empty
	 * tree, and for a directory that was never created.
	 */
	private boolean testsExist(File directory) {
		
		boolean exists = false;
		
		File[] files = directory.listFiles();
		if (files == null) {
			return exists;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				exists = this.testsExist(file);
				if (exists) {
					break;
				}
			}
			else if (file.getName().endsWith(".class")) {
				exists = true;
				break;
			}
		}
		
		return exists;
	}
	
	static class JarFilter implements FileFilter {
		public boolean accept(File path) {
			// Plain suffix match with no dot required, so a name like "foojar" also passes.
			return path.toString().endsWith("jar");
		}
	}

}
