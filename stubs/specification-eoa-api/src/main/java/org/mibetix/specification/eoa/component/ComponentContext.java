/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component;

import org.mibetix.specification.eoa.DeploymentClassLoader;
import org.mibetix.specification.eoa.DeploymentContext;
import org.mibetix.specification.eoa.DeploymentException;

/** The context a component deployment is deployed with. */
public class ComponentContext implements DeploymentContext {
	final ComponentDeployment deployment;
	volatile ComponentManager manager;

	public ComponentContext(ComponentDeployment deployment, DeploymentClassLoader dcl) {
		this.deployment = deployment;
	}

	/**
	 * The referenced component, by type and name: first among this deployment's components, then among
	 * those of the manager this context was inserted into.
	 */
	public RootComponent findReferencedComponent(ComponentReference<?> ref) throws DeploymentException {
		ComponentReference<?> previous = ComponentDeployment.CurrentReference.set(ref);
		try {
			RootComponent.ComponentType type = ref.getReferencedComponentType();
			RootComponent.ComponentName name = ref.getReferencedComponentName();
			RootComponent found = ComponentManager.find(deployment, type, name);
			if (found == null && manager != null) {
				found = manager.getComponent(type, name);
			}
			if (found == null) {
				throw new DeploymentException("Referenced " + type + " component " + name + " is undefined.");
			}
			return found;
		} finally {
			ComponentDeployment.CurrentReference.set(previous);
		}
	}
}
