/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;

import org.mibetix.specification.eoa.ext.ExtensionFactoryManager;
import org.mibetix.specification.eoa.system.ManagementContext;
import org.mibetix.specification.eoa.system.System;

/** Holds the component deployments and looks their components up. */
public class ComponentManager {
	private final System.Log log;
	private final List<ComponentDeployment> deployments = new CopyOnWriteArrayList<ComponentDeployment>();

	public ComponentManager(System.Log log, ExtensionFactoryManager factoryManager, Set<ManagementContext> managementContexts) {
		this.log = log;
	}

	/** Registers the deployment of the context; its components become visible to the lookups. */
	public void insert(ComponentContext ctx) {
		ctx.manager = this;
		deployments.add(ctx.deployment);
		if (log != null) {
			log.info("inserted component deployment " + ctx.deployment.getRef());
		}
	}

	/** The deployment with the full ref "org/artifact/version/packaging"; null if never inserted. */
	public ComponentDeployment getComponentDeployment(String deploymentRef) {
		for (ComponentDeployment deployment : deployments) {
			if (deployment.getRef().equals(deploymentRef)) {
				return deployment;
			}
		}
		return null;
	}

	/** Null when no component has that identifier. */
	public RootComponent getComponent(FragmentIdentifier id) {
		for (ComponentDeployment deployment : deployments) {
			for (RootComponent component : deployment.getComponents()) {
				if (id.equals(component.getFragmentIdentifier())) {
					return component;
				}
			}
		}
		return null;
	}

	/** Null when no component of that type has that name. */
	public RootComponent getComponent(RootComponent.ComponentType type, QName name) {
		for (ComponentDeployment deployment : deployments) {
			RootComponent component = find(deployment, type, name);
			if (component != null) {
				return component;
			}
		}
		return null;
	}

	static RootComponent find(ComponentDeployment deployment, RootComponent.ComponentType type, QName name) {
		for (RootComponent component : deployment.getComponents()) {
			if (component.getComponentType() == type && name.equals(component.getName())) {
				return component;
			}
		}
		return null;
	}
}
