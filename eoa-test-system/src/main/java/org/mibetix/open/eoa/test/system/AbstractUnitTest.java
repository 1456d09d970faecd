/*
 * Lets JUnit tests stand in for a whole system so that one extension factory or feature project
 * can be exercised alone. setUp reads the project coordinates from system properties and builds
 * the dependency list through getSystemDependencies. It then deploys each factory dependency,
 * features before their consumers, into a static ExtensionFactoryManager, and initializes a test
 * server and container. Most System methods delegate to that manager or to a ComponentManager
 * seeded with built-in components. The nested server, container and their factories are static
 * singletons, so they survive between tests and destroy only clears their maps.
 */
package org.mibetix.open.eoa.test.system;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.transform.dom.DOMSource;

import org.apache.log4j.xml.DOMConfigurator;
import org.mibetix.open.eoa.test.system.dependency.FactoryDependencyImpl;
import org.mibetix.open.eoa.test.system.dependency.FeatureDependencyImpl;
import org.mibetix.open.eoa.test.system.util.FactoryDependencyDeployment;
import org.mibetix.open.eoa.test.system.util.FactoryUnderTestDeployment;
import org.mibetix.specification.eoa.ComponentDependency;
import org.mibetix.specification.eoa.DeploymentClassLoader;
import org.mibetix.specification.eoa.DeploymentException;
import org.mibetix.specification.eoa.FactoryDependency;
import org.mibetix.specification.eoa.FeatureDependency;
import org.mibetix.specification.eoa.OtherDependency;
import org.mibetix.specification.eoa.ProvidedDependency;
import org.mibetix.specification.eoa.ScopedDependency;
import org.mibetix.specification.eoa.SharedDependency;
import org.mibetix.specification.eoa.SystemDependencies;
import org.mibetix.specification.eoa.component.ClasspathDeployment;
import org.mibetix.specification.eoa.component.ComponentContext;
import org.mibetix.specification.eoa.component.ComponentDeployment;
import org.mibetix.specification.eoa.component.ComponentManager;
import org.mibetix.specification.eoa.component.FragmentIdentifier;
import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.component.application.Application;
import org.mibetix.specification.eoa.component.binding.Binding;
import org.mibetix.specification.eoa.component.engine.Engine;
import org.mibetix.specification.eoa.component.intrface.Interface;
import org.mibetix.specification.eoa.component.message.InterfaceMessage;
import org.mibetix.specification.eoa.component.policy.Policy;
import org.mibetix.specification.eoa.component.rt.ProviderReader;
import org.mibetix.specification.eoa.component.service.Service;
import org.mibetix.specification.eoa.component.types.Schema;
import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.ExtensionFactoryContext;
import org.mibetix.specification.eoa.ext.ExtensionFactoryDependencies;
import org.mibetix.specification.eoa.ext.ExtensionFactoryDeployment;
import org.mibetix.specification.eoa.ext.ExtensionFactoryManager;
import org.mibetix.specification.eoa.ext.application.ApplicationFactory;
import org.mibetix.specification.eoa.ext.binding.BindingFactory;
import org.mibetix.specification.eoa.ext.connector.ConnectorFactory;
import org.mibetix.specification.eoa.ext.container.ContainerException;
import org.mibetix.specification.eoa.ext.container.ContainerFactory;
import org.mibetix.specification.eoa.ext.engine.EngineFactory;
import org.mibetix.specification.eoa.ext.expression.ExpressionFactory;
import org.mibetix.specification.eoa.ext.feature.FeatureFactory;
import org.mibetix.specification.eoa.ext.feature.ws.transport.rt.TransportProtocolRT;
import org.mibetix.specification.eoa.ext.idl.IDLFactory;
import org.mibetix.specification.eoa.ext.management.ManagementContextFactory;
import org.mibetix.specification.eoa.ext.message.MessageFactory;
import org.mibetix.specification.eoa.ext.policy.PolicyFactory;
import org.mibetix.specification.eoa.ext.schema.SchemaFactory;
import org.mibetix.specification.eoa.ext.server.ServerException;
import org.mibetix.specification.eoa.ext.server.ServerFactory;
import org.mibetix.specification.eoa.system.ManagementContext;
import org.mibetix.specification.eoa.system.SystemClassLoader;
import org.mibetix.specification.eoa.system.SystemContext;
import org.mibetix.specification.eoa.system.container.Connector;
import org.mibetix.specification.eoa.system.container.Container;
import org.mibetix.specification.eoa.system.server.Feature;
import org.mibetix.specification.eoa.system.server.Server;
import org.mibetix.specification.eoa.system.server.TransportFeature;
import org.w3c.dom.Element;

/**
 * Subclasses override getSystemDependencies to test a full system; setUp must run before any
 * System method that uses componentManager or factoryManager, since both are unset until then.
 */
public class AbstractUnitTest extends junit.framework.TestCase implements org.mibetix.specification.eoa.system.System
{
	/**
	 * System coordinates handed to every SystemDependencies built by getSystemDependencies.
	 */
	public static final String SYS_ORGANIZATION_ID = "com.mycompany.eoa";
	public static final String SYS_ARTIFACT_ID = "mysystem";
	public static final String SYS_VERSION = "1.0";
	
	protected File baseDir;
	protected File classesDir;
	protected File resourcesDir;
	/**
	 * The SystemContextImpl constructor also assigns this field to the same object while this
	 * initializer runs.
	 */
	protected SystemContext systemContext = new SystemContextImpl();
	protected ComponentManager componentManager;
	/**
	 * Static and rebuilt on every setUp; the nested ServerImpl reads it in init to find feature
	 * factories, so a server init after a later setUp sees the newest manager.
	 */
	protected static ExtensionFactoryManager factoryManager;
	protected File systemVarDir;
	protected File systemTmpDir;
	protected File systemEtcDir;
	protected URI systemNamespace;
	protected String myOrganizationID;
	protected String myArtifactID;
	protected String myExtension;
	protected String myVersion;
	/**
	 * Set only by deployFactoryUnderTest; setUp fails if no deployed dependency matched
	 * versionlessRef, and nothing here resets it to false.
	 */
	protected boolean factoryUnderTest;
	/**
	 * Subclasses can turn these off before setUp runs to skip init of the test container or
	 * server; tearDown destroys both regardless.
	 */
	protected boolean initializeContainer = true;
	protected boolean initializeServer = true;
	
	/**
	 * Key of the project under test as groupid/artifactid/packaging, e.g. g, a and p give g/a/p;
	 * compared with each dependency's versionless ref to pick the factory under test.
	 */
	private String versionlessRef;
	
	
	//----------- Test Initialization -----------//
	
	protected void setUp() throws Exception
	{			
		// A missing packaging property leaves myExtension null, so getSystemDependencies fails on
		// equals; a missing basedir makes the File constructor throw.
		myOrganizationID = System.getProperty("eoa.system.dut.groupid");
		myArtifactID = System.getProperty("eoa.system.dut.artifactid");
		myExtension = System.getProperty("eoa.system.dut.packaging");
		this.baseDir = new File(System.getProperty("basedir"));
		
		versionlessRef = myOrganizationID 
			+ "/" + myArtifactID 
			+ "/" + myExtension;
		
		//set build directories
		classesDir = new File(baseDir, "target/classes");
		// Test resources default to target/test-classes unless the build names another directory.
		if(System.getProperty("testClassesDirectory") != null)
		{
			resourcesDir = new File(System.getProperty("testClassesDirectory"));
		}
		else
		{
			resourcesDir = new File(baseDir,"target/test-classes");
		}
		
		//create the factory manager
		factoryManager = new ExtensionFactoryManager(null);
		
		// Create and populate the ComponentManager
		componentManager = new ComponentManager(this.getLog(getClass()), null, new HashSet<>());
		Properties properties = java.lang.System.getProperties();
		// The deployment class loader is fetched as an object from the system properties map, not
		// as a string property; each deploy method reads the same key again.
		DeploymentClassLoader dcl = (DeploymentClassLoader)properties.get("eoa.system.deployment.classloader");
		// Seeds the component manager with built-in components before any factory is deployed.
		ComponentContext ctx = new ComponentContext(new ClasspathDeployment.BuiltInComponentsDeployment(dcl), dcl);
		componentManager.insert(ctx);
		
		// Log4j is configured from log4j.xml found through the context class loader, so that
		// resource must be on the test class path.
		DOMConfigurator.configure(Thread.currentThread().getContextClassLoader().getResource("log4j.xml"));
		
		// getSystemDependencies can be overridden, so a subclass's list drives deployment here.
		SystemDependencies sd = this.getSystemDependencies();
		for(FactoryDependency efd : sd.getFactoryDependencies())
		{
			this.deployExtensionFactory(efd);
		}
    		
		//throw an exception if the "factory under test" is not defined as a dependency
		if(!factoryUnderTest)
		{
			// Reached when no dependency's versionless ref equalled versionlessRef, e.g. when an
			// overriding getSystemDependencies leaves out the project itself.
			throw new Exception("System dependencies must define 'factory under test' as a dependency");			
		}
		
		//initialize the server and container
		if(initializeServer) this.getServer().init(new HashSet<ManagementContext>());
		// Server init runs before container init; tearDown destroys them in the reverse order.
		if(initializeContainer) this.getContainer().init(new HashSet<ManagementContext>());
	}
	
		
	/**
	 * Destroy only clears the singletons' maps; the same server and container objects are reused
	 * by the next test's setUp.
	 */
	protected void tearDown() throws Exception 
	{
		this.getContainer().destroy();
		this.getServer().destroy();
	}
	
	
	//This unit test will only test factories for system dependencies.
	//To test a system, create your own subclass and override this method.
	public SystemDependencies getSystemDependencies()
	{
		//create dummy lists
		List<SharedDependency> shds = new ArrayList<SharedDependency>();
		List<FactoryDependency> efds = new ArrayList<FactoryDependency>();
		List<ComponentDependency> cds = new ArrayList<ComponentDependency>();
		
		//add the factory under test dependency
		FactoryDependency efd = null;
		
		// The packaging picks the dependency type: the factory packaging constant gives a plain
		// factory dependency, eoa-feature gives a feature dependency, and any other value is
		// rejected.
		if(myExtension.equals(FactoryDependencyImpl.EXTENSION))
		{
			efd = new FactoryDependencyImpl(myOrganizationID, myArtifactID);
		}
		else if(myExtension.equals("eoa-feature"))
		{
			efd = new FeatureDependencyImpl(myOrganizationID, myArtifactID, true, null);
		}
		else
		{
			throw new IllegalStateException("Unit test not supported for project type " + myExtension);
		}
		
		efds.add(efd);
		
		// Shared and component lists stay empty, so by default only the project under test is
		// deployed.
		return new SystemDependencies(SYS_ORGANIZATION_ID, SYS_ARTIFACT_ID, SYS_VERSION, shds, efds, cds);
	}
	
	
	//----------- System -----------//
	
	public RootComponent getComponent(FragmentIdentifier fragmentID)
	{
		// A null identifier returns null without consulting the component manager.
		if(fragmentID == null)
		{
			return null;
		}
		return componentManager.getComponent(fragmentID);
	}
	
	public ComponentDeployment getComponentDeployment(String deploymentRef)
	{
		return componentManager.getComponentDeployment(deploymentRef);
	}
	
	public Application getApplication(QName componentName)
	{
		// Each typed getter asks the manager by component type and name; the cast assumes the
		// manager returns an object of the matching class for that type.
		return (Application)componentManager.getComponent(RootComponent.ComponentType.APPLICATION, componentName);
	}

	public Binding getBinding(QName componentName)
	{
		return (Binding)componentManager.getComponent(RootComponent.ComponentType.BINDING, componentName);
	}
	
	public Engine getEngine(QName componentName)
	{
		return (Engine)componentManager.getComponent(RootComponent.ComponentType.ENGINE, componentName);
	}
	
	public Interface getInterface(QName componentName)
	{
		return (Interface)componentManager.getComponent(RootComponent.ComponentType.INTERFACE, componentName);
	}
	
	public InterfaceMessage getMessage(QName componentName)
	{
		return (InterfaceMessage)componentManager.getComponent(RootComponent.ComponentType.MESSAGE, componentName);
	}
	
	public Policy getPolicy(QName componentName)
	{
		return (Policy)componentManager.getComponent(RootComponent.ComponentType.POLICY, componentName);
	}
	
	public Schema getSchema(QName componentName)
	{
		return (Schema)componentManager.getComponent(RootComponent.ComponentType.SCHEMA, componentName);
	}
	
	public Service getService(QName componentName)
	{
		return (Service)componentManager.getComponent(RootComponent.ComponentType.SERVICE, componentName);
	}
	
	public ProviderReader<?> getProviderReader(String providerNamespace)
	{
		// Provider readers and factories come from the static factoryManager, so these calls need
		// a completed setUp.
		return factoryManager.getProviderReader(providerNamespace);
	}
	
	public ExtensionFactory getExtensionFactory(String deploymentRef)
	{
		return factoryManager.getExtensionFactory(deploymentRef);
	}
	
	public List<ExtensionFactory> getExtensionFactories()
	{
		return factoryManager.getExtensionFactories();
	}
	
	public final ApplicationFactory getApplicationFactory(String ref)
	{
		return factoryManager.getApplicationFactory(ref);
	}
	
	public final ExpressionFactory getExpressionFactory(String ref)
	{
		return factoryManager.getExpressionFactory(ref);
	}
	
	public ContainerFactory getContainerFactory(String ref)
	{
		// The test container's type is answered here without the manager; ref must be non-null
		// because equals is called on it.
		if(ref.equals(ContainerImpl.TYPE))
		{
			return ContainerFactoryImpl.getInstance();
		}
		return factoryManager.getContainerFactory(ref);
	}
	
	public ServerFactory getServerFactory(String ref)
	{
		// Same as getContainerFactory: the test server's type returns the local factory, and a
		// null ref throws on equals.
		if(ref.equals(ServerImpl.TYPE))
		{
			return ServerFactoryImpl.getInstance();
		}
		return factoryManager.getServerFactory(ref);
	}
	
	public final EngineFactory getEngineFactory(String ref)
	{
		return factoryManager.getEngineFactory(ref);
	}
	
	public final BindingFactory getBindingFactory(String ref)
	{
		return factoryManager.getBindingFactory(ref);
	}
	
	public Set<BindingFactory> getBindingFactories()
	{
		return factoryManager.getBindingFactories();
	}
	
	public final SchemaFactory getSchemaFactory(String ref)
	{
		return factoryManager.getSchemaFactory(ref);
	}
	
	public final ConnectorFactory getConnectorFactory(String ref, String impl)
	{
		return factoryManager.getConnectorFactory(ref, impl);
	}
	
	public final IDLFactory getIDLFactory(String ref)
	{
		return factoryManager.getIDLFactory(ref);
	}
	
	public Set<PolicyFactory> getPolicyFactories()
	{
		return factoryManager.getPolicyFactories();
	}
	
	public Set<SchemaFactory> getSchemaFactories()
	{
		return factoryManager.getSchemaFactories();
	}

	public final PolicyFactory getPolicyFactory(String ref)
	{
		return factoryManager.getPolicyFactory(ref);
	}
	
	public MessageFactory getDefaultMessageFactory()
	{
		// No default message factory exists here, so callers get null.
		return null;
	}
	
	public MessageFactory getMessageFactory(String ref)
	{
		return factoryManager.getMessageFactory(ref);
	}
	
	public FeatureFactory getFeatureFactory(String featureType, String impl)
	{
		return factoryManager.getFeatureFactory(featureType, impl);
	}	
	
	public Container getContainer()
	{
		// Always the same static container instance, created on the first call.
		return ContainerImpl.getInstance();
	}
	
	public Server getServer()
	{
		return ServerImpl.getInstance();
	}
	
	public Log getLog(Class<?> clazz)
	{
		// Each call yields a fresh logger that discards everything, so the component manager built
		// in setUp logs nothing.
		return new NoOpLog();
	}
	
	public String getRef()
	{
		return "http://test/system";
	}
	
	public Set<ManagementContextFactory> getManagementContextFactories()
	{
		// A fresh empty set on each call, so nothing callers add to it is kept.
		return new HashSet<ManagementContextFactory>();
	}
	
	public Set<ManagementContext> getManagementContexts()
	{
		return new HashSet<ManagementContext>();
	}
		
	public File getSystemVarDir() 
	{			
		// Created lazily under baseDir; mkdir makes only one level, so target must already exist,
		// and deleteOnExit is scheduled only when this call created it and removes the directory
		// only if it is empty at JVM exit.
		if(systemVarDir == null)
		{
			systemVarDir = new File(baseDir, "target/var");
			if(!systemVarDir.exists())
			{
				systemVarDir.mkdir();
				systemVarDir.deleteOnExit();
			}
		}
		return systemVarDir;
	}

	public File getSystemTmpDir() 
	{
		if(systemTmpDir == null)
		{
			// Same lazy creation and exit cleanup as getSystemVarDir.
			systemTmpDir = new File(baseDir, "target/tmp");
			if(!systemTmpDir.exists())
			{
				systemTmpDir.mkdir();
				systemTmpDir.deleteOnExit();
			}
		}
		return systemTmpDir;
	}

	public File getSystemEtcDir() 
	{
		if(systemEtcDir == null)
		{
			// Same lazy creation and exit cleanup as getSystemVarDir.
			systemEtcDir = new File(baseDir, "target/etc");
			if(!systemEtcDir.exists())
			{
				systemEtcDir.mkdir();
				systemEtcDir.deleteOnExit();
			}
		}
		return systemEtcDir;
	}
	
	////// Build the test impl stack	
	
	private void deployExtensionFactory(FactoryDependency efd) throws DeploymentException
	{
		//deploy all feature factories before the factory consuming the feature(s)
		for(FeatureDependency ffd : efd.getFeatureDependencies())
		{
			// Recursion deploys nested features depth first; a feature listed under two factories
			// is passed to deploy once for each listing.
			this.deployExtensionFactory(ffd);
		}
		
		//check if this is our factory under test
		if(efd.getVersionlessRef().equals(this.versionlessRef))
		{
			this.deployFactoryUnderTest(efd);
		}
		else
		{
			this.deployFactoryDependency(efd);
		}
	}
	
	private void deployFactoryUnderTest(FactoryDependency efd) throws DeploymentException
	{
		Properties properties = java.lang.System.getProperties();
		DeploymentClassLoader dcl = (DeploymentClassLoader)properties.get("eoa.system.deployment.classloader");
		// The factory under test is deployed from target/classes, the project's compiled output,
		// rather than from a file named by the dependency.
		File file = classesDir;
		String organizationID = efd.getOrganizationID();
		String artifactID = efd.getArtifactID();
		String version = efd.getVersion();
		String extension = efd.getExtension();
		List<ProvidedDependency> prds = efd.getProvidedDependencies();
		List<SharedDependency> shds = efd.getSharedDependencies();
		List<ScopedDependency> scds = efd.getScopedDependencies();
		List<FeatureDependency> ffds = efd.getFeatureDependencies();
		Map<String, OtherDependency> ods = efd.getOtherDependencies();		
		// Bundles the dependency's five collections into the descriptor used by the deployment, as
		// deployFactoryDependency does too.
		ExtensionFactoryDependencies dd = new ExtensionFactoryDependencies(prds, shds, scds, ffds, ods);	
		
		ExtensionFactoryDeployment dep = new FactoryUnderTestDeployment(
				organizationID, 
				artifactID,
				version,
				extension,
				file,
				dd);
		
		ExtensionFactoryContext factoryContext = new ExtensionFactoryContext(dep, dcl);
		factoryManager.deploy(factoryContext);
		// Set only after deploy returns, so a failed deployment throws before the flag changes.
		factoryUnderTest = true;
	}
	
	private void deployFactoryDependency(FactoryDependency efd) throws DeploymentException
	{
		Properties properties = java.lang.System.getProperties();
		DeploymentClassLoader dcl = (DeploymentClassLoader)properties.get("eoa.system.deployment.classloader");
		// Dependencies other than the project under test are deployed from the file the dependency
		// reports.
		File file = efd.getFile();
		String organizationID = efd.getOrganizationID();
		String artifactID = efd.getArtifactID();
		String version = efd.getVersion();
		String extension = efd.getExtension();
		List<ProvidedDependency> prds = efd.getProvidedDependencies();
		List<SharedDependency> shds = efd.getSharedDependencies();
		List<ScopedDependency> scds = efd.getScopedDependencies();
		List<FeatureDependency> ffds = efd.getFeatureDependencies();
		Map<String, OtherDependency> ods = efd.getOtherDependencies();		
		ExtensionFactoryDependencies dd = new ExtensionFactoryDependencies(prds, shds, scds, ffds, ods);	
		// Requires the dependency to be a FactoryDependencyImpl or subclass; any other
		// FactoryDependency type fails here with a ClassCastException.
		ExtensionFactory.Provider provider = ((FactoryDependencyImpl)efd).getProvider();
		ExtensionFactoryDeployment deployment = new FactoryDependencyDeployment(
				organizationID, 
				artifactID,
				version,
				extension,
				file,
				dd,
				provider);
		
		ExtensionFactoryContext factoryContext = new ExtensionFactoryContext(deployment, dcl);
		factoryManager.deploy(factoryContext); 
	}
	
	/**
	 * Discards every message, and reports debug, info and trace as disabled.
	 */
	static class NoOpLog implements Log
	{
		public void debug(String message, Throwable t) {}
		
		public void debug(String message) {}
		
		public void error(String message, Throwable cause) {}
		
		public void error(String message) {}
		
		public void fatal(String message, Throwable t) {}
		
		public void fatal(String message) {}
		
		public void info(String message, Throwable cause) {}
		
		public void info(String message) {}
			
		public boolean isDebugEnabled()
		{
			return false;
		}

		public boolean isInfoEnabled()
		{
			return false;
		}

		public boolean isTraceEnabled()
		{
			return false;
		}

		public void trace(String message, Throwable cause){}

		public void trace(String message){}

		public void warn(String message, Throwable cause){}

		public void warn(String message){}
	}
	
	/**
	 * Inner class tied to this test, so getSystem returns the enclosing test object.
	 */
	class SystemContextImpl extends SystemContext
	{
		private SystemClassLoader systemClassLoader;
		
		SystemContextImpl()
		{
			// Makes the link explicit during construction; the field initializer assigns the same
			// object once construction finishes.
			AbstractUnitTest.this.systemContext = this;
		}

		@Override
		public org.mibetix.specification.eoa.system.System getSystem() 
		{
			return AbstractUnitTest.this;
		}
		
		public SystemClassLoader getSystemClassLoader()
		{
			// The system class loader is created on first request with no URLs and reused
			// afterwards.
			if(systemClassLoader == null)
			{
				systemClassLoader = new SystemClassLoader(new URL[]{});
			}
			return systemClassLoader;
		}
	}
	
	//------------ Test Server Impl ------------//
	
	protected static class ServerImpl extends Server
	{
		/**
		 * Ref that getServerFactory recognises to return the local server factory.
		 */
		public static final String TYPE = "http://test/server";
		private static Server singleton;
		/**
		 * Features are kept both by concrete class and by extension type; init fills both maps and
		 * destroy clears both.
		 */
		private Map<Class<?>, Feature> features = new HashMap<Class<?>, Feature>();
		private Map<String, Feature> featuresByTypeRef = new HashMap<String, Feature>();
		
		public ServerImpl(ExtensionFactory factory, Provider provider, 
				File extensionEtcDir, File extensionVarDir) 
		{
			super(factory, provider, extensionEtcDir, extensionVarDir);
		}
		
		public static Server getInstance()
		{
			if(singleton == null)
			{
				// Built with the local factory, a provider that ignores its consumer, and no etc
				// or var directories.
				singleton = new ServerImpl(ServerFactoryImpl.getInstance(), new ServerProviderImpl(), null, null);
			}
			return singleton;
		}

		@Override
		public void init(Set<ManagementContext> managementContexts) throws ExtensionException
		{
			// Creates one feature from every deployed FeatureFactory. Two factories yielding the
			// same concrete feature class raise an ExtensionException, and features added before
			// that stay in the maps; since the singleton survives between tests, calling init
			// again without destroy fails on the first feature.
			for(ExtensionFactory ef : factoryManager.getExtensionFactories())
			{
				if(ef instanceof FeatureFactory)
				{
					Feature feature = ((FeatureFactory)ef).createFeature();
					if(features.containsKey(feature.getClass()))
					{
						throw new ExtensionException("AbstractUnitTest supports only one impl per feature type");
					}
					feature.init(managementContexts);
					features.put(feature.getClass(), feature);
					// A second feature with the same extension type but a different class replaces
					// the earlier entry in this map.
					featuresByTypeRef.put(feature.getExtensionType(), feature);
				}
			}
		}

		@Override
		public void destroy() 
		{			
			features.clear();
			featuresByTypeRef.clear();
		}
		
		public Provider getProvider()
		{
			return null;
		}

		public List<Feature> getFeatures() 
		{			
			return new ArrayList<Feature>();
		}

		public void updateFeatureConfiguration(Feature feature,
				Element configuration)
		{
			
		}

		public Feature getFeature(String featureType)
		{
			// Looks up by extension type string as filled in by init.
			return featuresByTypeRef.get(featureType);
		}

		public TransportFeature getTransportFeature(Class<? extends TransportProtocolRT> protocolType)
		{
			return null;
		}

		public <T extends Feature> T getFeature(Class<T> featureType)
		{			
			// Lookup is by exact concrete class, so asking with an interface or superclass returns
			// null; casting null yields null.
			return featureType.cast(features.get(featureType));
		}

		/**
		 * Provider that ignores the consumer it is given.
		 */
		private static class ServerProviderImpl implements Server.Provider
		{
			public void spi_setConsumer(Extension consumer){	}
		}
	}
	
	//----------- Test Container Impl -----------//
	
	protected static class ContainerImpl extends Container
	{
		public static final String TYPE = "http://test/container";
		/**
		 * Connectors by name.
		 */
		private Map<String, Connector> connectors = new HashMap<String, Connector>();
		/**
		 * Connectors by extension type, where the last connector added for a type becomes its
		 * default.
		 */
		private Map<String, Connector> defaultConnectors = new HashMap<String, Connector>();				
		private static ContainerImpl singleton;
				
		public static Container getInstance()
		{
			if(singleton == null)
			{
				singleton = new ContainerImpl(ContainerFactoryImpl.getInstance(), new ContainerProviderImpl(), null, null);
			}
			return singleton;
		}
		
		private ContainerImpl(ExtensionFactory factory, Provider provider, 
				File extensionEtcDir, File extensionVarDir) 
		{
			super(factory, provider, extensionEtcDir, extensionVarDir);
		}

		public Connector getConnector(String name) 
		{			
			return connectors.get(name);
		}

		@Override
		public Set<Connector> getConnectors() 
		{
			// Returns a copy, so callers cannot change the registry through it.
			return new HashSet<Connector>(connectors.values());
		}
		
		public Connector getDefaultConnector(String typeRef)
		{
			return defaultConnectors.get(typeRef);
		}

		public Provider getProvider()
		{
			return null;
		}

		public void addConnector(Connector connector) 
		{			
			// e.g. adding A then B, both of type T, makes B the default for T while both stay
			// reachable by name unless their names are equal.
			connectors.put(connector.getConnectorName(), connector);
			defaultConnectors.put(connector.getExtensionType(), connector);
		}

		@Override
		public void destroy() 
		{			
			// Clears the registered connectors; the singleton itself remains for the next test.
			connectors.clear();
			defaultConnectors.clear();
		}

		@Override
		public void init(Set<ManagementContext> managementContexts) throws ExtensionException
		{	
		}
		
		private static class ContainerProviderImpl implements Container.Provider
		{
			public void spi_setConsumer(Extension consumer){	}
		}

		public Connector getSystemDataSource()
		{
			return null;
		}
	}
	
	
	//------------ Test Server Factory Impl ------------//
	
	private static class ServerFactoryImpl extends ServerFactory
	{
		/**
		 * Created eagerly when the class initializes; getServerFactory hands it out for the test
		 * server's ref.
		 */
		private static ServerFactory singleton = new ServerFactoryImpl();
		
		public static ServerFactory getInstance()
		{
			return singleton;
		}		
		
		/**
		 * Ignores the DOM configuration and returns the shared server singleton.
		 */
		public Server createServer(DOMSource domSource) throws ServerException 
		{
			return ServerImpl.getInstance();
		}

		public String getExtensionType() 
		{
			return ServerImpl.TYPE;
		}
	}
	
	//------------- Test Container Factory Impl ------------//
	
	private static class ContainerFactoryImpl extends ContainerFactory
	{
		/**
		 * Created eagerly when the class initializes; getContainerFactory hands it out for the
		 * test container's ref.
		 */
		private static ContainerFactory singleton = new ContainerFactoryImpl();
		
		public static ContainerFactory getInstance()
		{
			return singleton;
		}
		
		public String getExtensionType() 
		{
			return ContainerImpl.TYPE;
		}

		/**
		 * Ignores the DOM configuration and returns the shared container singleton.
		 */
		public Container createContainer(DOMSource domSource)throws ContainerException
		{
			return ContainerImpl.getInstance();
		}
	}
	
}
