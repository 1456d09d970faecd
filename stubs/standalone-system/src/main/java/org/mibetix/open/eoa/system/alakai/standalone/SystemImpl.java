/* Stand-in for the runtime's standalone system, written from this project's callers (README: Stand-ins). */
package org.mibetix.open.eoa.system.alakai.standalone;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.mibetix.specification.eoa.ComponentDependency;
import org.mibetix.specification.eoa.DeploymentClassLoader;
import org.mibetix.specification.eoa.DeploymentException;
import org.mibetix.specification.eoa.component.ComponentContext;
import org.mibetix.specification.eoa.component.ComponentDeployment;
import org.mibetix.specification.eoa.component.ComponentManager;
import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.component.engine.Engine;
import org.mibetix.specification.eoa.component.message.InterfaceMessage;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.ExtensionFactoryContext;
import org.mibetix.specification.eoa.ext.ExtensionFactoryDependencies;
import org.mibetix.specification.eoa.ext.ExtensionFactoryDeployment;
import org.mibetix.specification.eoa.ext.ExtensionFactoryManager;
import org.mibetix.specification.eoa.ext.binding.BindingFactory;
import org.mibetix.specification.eoa.ext.schema.SchemaFactory;
import org.mibetix.specification.eoa.system.ManagementContext;
import org.mibetix.specification.eoa.system.SystemContext;
import org.mibetix.specification.eoa.system.server.Server;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The standalone system as a test boots it from $ALAKAI_HOME/lib. main deploys what the system property map
 * eoa.system.test.properties names: the mock factory deployments, the deployment under test (a factory from
 * ${basedir}/target/classes, or the component there) and the mock component dependencies; then it reports the
 * system started and returns 0. A start that fails throws. resumeAll lets the engines take actions, shutdown
 * stops them. The container and server configuration files are not read, and the system runs no server.
 * <p>
 * A component deployment is described by EOA-INF/component.xml in its directory: bindings made by the binding
 * factory of their type, and engines whose roles are the engine's own services or, with a partner attribute,
 * services of that partner engine. An operation of an own role that calls a partner operation sends it a request
 * and replies once the partner has (at once for an in-only partner operation); any other replies at once.
 * Actions are named targetNamespace/role/operation followed by Request or Response (README: Stand-ins).
 */
public class SystemImpl implements org.mibetix.specification.eoa.system.System {
	private static SystemImpl instance;

	private final ExtensionFactoryManager factoryManager;
	private final ComponentManager componentManager;
	private boolean started;
	volatile boolean resumed;

	private SystemImpl() {
		factoryManager = new ExtensionFactoryManager(getLog(SystemImpl.class));
		componentManager = new ComponentManager(getLog(ComponentManager.class), factoryManager, new HashSet<ManagementContext>());
		new SystemContext() {
			@Override
			public org.mibetix.specification.eoa.system.System getSystem() {
				return SystemImpl.this;
			}
		};
	}

	public static synchronized SystemImpl getInstance() {
		if (instance == null) {
			instance = new SystemImpl();
		}
		return instance;
	}

	/** Deploys, then wakes whoever waits on the system for it to start. */
	@SuppressWarnings("unchecked")
	public static Integer main(File containerConfig, File serverConfig) throws Exception {
		SystemImpl system = getInstance();
		system.deploy((Map<String, Object>) java.lang.System.getProperties().get("eoa.system.test.properties"));
		synchronized (system) {
			system.started = true;
			system.notifyAll();
		}
		return 0;
	}

	public synchronized Boolean isStarted() {
		return started;
	}

	public void resumeAll() {
		resumed = true;
	}

	public synchronized Boolean shutdown() {
		resumed = false;
		started = false;
		return true;
	}

	private void deploy(Map<String, Object> test) throws Exception {
		DeploymentClassLoader dcl = (DeploymentClassLoader) test.get("deploymentClassLoader");
		for (Object ctx : (Set<?>) test.get("mockFactoryDeployments")) {
			factoryManager.deploy((ExtensionFactoryContext) ctx);
		}
		String extension = (String) test.get("extension");
		String ref = test.get("organizationID") + "/" + test.get("artifactID") + "/" + test.get("version") + "/" + extension;
		File classes = new File(java.lang.System.getProperty("basedir"), "target/classes");
		if ("eoa-component".equals(extension)) {
			deployComponent(ref, classes, dcl);
		} else {
			ExtensionFactoryDependencies none = new ExtensionFactoryDependencies(Collections.emptyList(),
				Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyMap());
			factoryManager.deploy(new ExtensionFactoryContext(new ExtensionFactoryDeployment((String) test.get("organizationID"),
				(String) test.get("artifactID"), (String) test.get("version"), extension, classes, none), dcl));
		}
		for (Object dependency : (Set<?>) test.get("mockComponentDependencies")) {
			deployComponent(((ComponentDependency) dependency).getRef(), ((ComponentDependency) dependency).getFile(), dcl);
		}
	}

	private void deployComponent(String ref, File dir, DeploymentClassLoader dcl) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new File(dir, "EOA-INF/component.xml")).getDocumentElement();
		String ns = root.getAttribute("targetNamespace");
		ComponentDeployment deployment = new ComponentDeployment(ref);
		ComponentContext ctx = new ComponentContext(deployment, dcl);
		Map<String, BindingImpl> bindings = new HashMap<String, BindingImpl>();
		for (Element element : children(root, "binding")) {
			RootComponent.ComponentName name = new RootComponent.ComponentName(ns, element.getAttribute("name"));
			BindingFactory factory = factoryManager.getBindingFactory(element.getAttribute("type"));
			if (factory == null) {
				throw new DeploymentException("No binding factory of type " + element.getAttribute("type") + " for binding " + name);
			}
			BindingImpl binding = new BindingImpl(factory, factory.createBinding(ctx, name, element.getAttribute("protocol")), name);
			bindings.put(name.getLocalPart(), binding);
			deployment.getComponents().add(binding);
		}
		for (Element element : children(root, "engine")) {
			deployment.getComponents().add(new EngineImpl(this, ns, element, bindings));
		}
		componentManager.insert(ctx);
	}

	static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				children.add((Element) node);
			}
		}
		return children;
	}

	public ComponentDeployment getComponentDeployment(String deploymentRef) {
		return componentManager.getComponentDeployment(deploymentRef);
	}

	public Engine getEngine(QName componentName) {
		return (Engine) componentManager.getComponent(RootComponent.ComponentType.ENGINE, componentName);
	}

	public InterfaceMessage getMessage(QName componentName) {
		return (InterfaceMessage) componentManager.getComponent(RootComponent.ComponentType.MESSAGE, componentName);
	}

	public ExtensionFactory getExtensionFactory(String deploymentRef) {
		return factoryManager.getExtensionFactory(deploymentRef);
	}

	public SchemaFactory getSchemaFactory(String ref) {
		return factoryManager.getSchemaFactory(ref);
	}

	public Server getServer() {
		return null;
	}

	public Log getLog(final Class<?> clazz) {
		return new Log() {
			public void debug(String message) {
			}

			public void trace(String message) {
			}

			public void info(String message) {
				java.lang.System.out.println("INFO " + clazz.getName() + " - " + message);
			}

			public void warn(String message) {
				java.lang.System.out.println("WARN " + clazz.getName() + " - " + message);
			}

			public void error(String message) {
				java.lang.System.err.println("ERROR " + clazz.getName() + " - " + message);
			}

			public boolean isDebugEnabled() {
				return false;
			}

			public boolean isTraceEnabled() {
				return false;
			}
		};
	}

	public File getSystemTmpDir() {
		return new File(java.lang.System.getProperty("eoa.system.tmp.dir"));
	}
}
