/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mibetix.specification.eoa.DeploymentException;
import org.mibetix.specification.eoa.component.rt.ProviderReader;
import org.mibetix.specification.eoa.ext.application.ApplicationFactory;
import org.mibetix.specification.eoa.ext.binding.BindingFactory;
import org.mibetix.specification.eoa.ext.connector.ConnectorFactory;
import org.mibetix.specification.eoa.ext.container.ContainerFactory;
import org.mibetix.specification.eoa.ext.engine.EngineFactory;
import org.mibetix.specification.eoa.ext.expression.ExpressionFactory;
import org.mibetix.specification.eoa.ext.feature.FeatureFactory;
import org.mibetix.specification.eoa.ext.idl.IDLFactory;
import org.mibetix.specification.eoa.ext.message.MessageFactory;
import org.mibetix.specification.eoa.ext.policy.PolicyFactory;
import org.mibetix.specification.eoa.ext.schema.SchemaFactory;
import org.mibetix.specification.eoa.ext.server.ServerFactory;
import org.mibetix.specification.eoa.system.System;

/**
 * Deploys factories and looks them up: by versionless ref "org/artifact/extension", in deployment order,
 * and by kind and extension type (and provider name, where asked). A lookup that finds nothing answers
 * null or an empty set.
 */
public class ExtensionFactoryManager {
	private final System.Log log;
	private final List<ExtensionFactory> factories = new ArrayList<ExtensionFactory>();
	private final Map<String, ExtensionFactory> factoriesByRef = new HashMap<String, ExtensionFactory>();

	public ExtensionFactoryManager(System.Log log) {
		this.log = log;
	}

	/** Runs the context's deployment, then registers the factory it built. */
	public void deploy(ExtensionFactoryContext ctx) throws DeploymentException {
		ExtensionFactoryDeployment deployment = ctx.getDeployment();
		deployment.deploy(ctx);
		ExtensionFactory factory = ctx.factory;
		if (factory == null) {
			throw new DeploymentException("Deployment " + deployment.getVersionlessRef() + " built no factory");
		}
		synchronized (this) {
			factories.add(factory);
			factoriesByRef.put(deployment.getVersionlessRef(), factory);
		}
		if (log != null) {
			log.info("deployed factory " + deployment.getVersionlessRef());
		}
	}

	public synchronized ExtensionFactory getExtensionFactory(String deploymentRef) {
		return factoriesByRef.get(deploymentRef);
	}

	public synchronized List<ExtensionFactory> getExtensionFactories() {
		return new ArrayList<ExtensionFactory>(factories);
	}

	public ProviderReader<?> getProviderReader(String providerNamespace) {
		return find(ProviderReader.class, providerNamespace, null);
	}

	public ApplicationFactory getApplicationFactory(String ref) {
		return find(ApplicationFactory.class, ref, null);
	}

	public ExpressionFactory getExpressionFactory(String ref) {
		return find(ExpressionFactory.class, ref, null);
	}

	public ContainerFactory getContainerFactory(String ref) {
		return find(ContainerFactory.class, ref, null);
	}

	public ServerFactory getServerFactory(String ref) {
		return find(ServerFactory.class, ref, null);
	}

	public EngineFactory getEngineFactory(String ref) {
		return find(EngineFactory.class, ref, null);
	}

	public BindingFactory getBindingFactory(String ref) {
		return find(BindingFactory.class, ref, null);
	}

	public Set<BindingFactory> getBindingFactories() {
		return all(BindingFactory.class);
	}

	public SchemaFactory getSchemaFactory(String ref) {
		return find(SchemaFactory.class, ref, null);
	}

	public ConnectorFactory getConnectorFactory(String ref, String impl) {
		return find(ConnectorFactory.class, ref, impl);
	}

	public IDLFactory getIDLFactory(String ref) {
		return find(IDLFactory.class, ref, null);
	}

	public Set<PolicyFactory> getPolicyFactories() {
		return all(PolicyFactory.class);
	}

	public Set<SchemaFactory> getSchemaFactories() {
		return all(SchemaFactory.class);
	}

	public PolicyFactory getPolicyFactory(String ref) {
		return find(PolicyFactory.class, ref, null);
	}

	public MessageFactory getMessageFactory(String ref) {
		return find(MessageFactory.class, ref, null);
	}

	public FeatureFactory getFeatureFactory(String featureType, String impl) {
		return find(FeatureFactory.class, featureType, impl);
	}

	/** The first factory of that kind and extension type, whose provider has the name impl unless it is null. */
	private synchronized <T> T find(Class<T> kind, String extensionType, String impl) {
		for (ExtensionFactory factory : factories) {
			if (kind.isInstance(factory) && extensionType.equals(factory.getExtensionType())
					&& (impl == null || factory.provider != null && impl.equals(factory.provider.spi_getName()))) {
				return kind.cast(factory);
			}
		}
		return null;
	}

	private synchronized <T> Set<T> all(Class<T> kind) {
		Set<T> found = new LinkedHashSet<T>();
		for (ExtensionFactory factory : factories) {
			if (kind.isInstance(factory)) {
				found.add(kind.cast(factory));
			}
		}
		return found;
	}
}
