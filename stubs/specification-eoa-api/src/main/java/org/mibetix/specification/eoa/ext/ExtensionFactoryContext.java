/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext;

import org.mibetix.specification.eoa.DeploymentClassLoader;
import org.mibetix.specification.eoa.DeploymentContext;

/** The context a factory deployment is deployed with. */
public class ExtensionFactoryContext implements DeploymentContext {
	private final ExtensionFactoryDeployment deployment;
	private final ClassLoader classLoader;
	volatile ExtensionFactory factory;

	public ExtensionFactoryContext(ExtensionFactoryDeployment deployment, DeploymentClassLoader dcl) {
		this.deployment = deployment;
		this.classLoader = dcl;
	}

	public ExtensionFactoryDeployment getDeployment() {
		return deployment;
	}

	/** The class loader of the factory's deployment. */
	public ClassLoader getClassLoader() {
		return classLoader;
	}
}
