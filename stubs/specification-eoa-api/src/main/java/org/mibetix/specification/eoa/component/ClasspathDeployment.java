/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component;

import java.util.ServiceLoader;

import org.mibetix.specification.eoa.DeploymentClassLoader;

/**
 * The components on a class path: each is a class with a public no-argument constructor, listed in a
 * java.util.ServiceLoader entry META-INF/services/org.mibetix.specification.eoa.component.RootComponent.
 */
public class ClasspathDeployment extends ComponentDeployment {
	public ClasspathDeployment(String ref, ClassLoader loader) {
		super(ref);
		for (RootComponent component : ServiceLoader.load(RootComponent.class, loader)) {
			getComponents().add(component);
		}
	}

	/** The components built into the class path of the deployment class loader. */
	public static class BuiltInComponentsDeployment extends ClasspathDeployment {
		public BuiltInComponentsDeployment(DeploymentClassLoader dcl) {
			super("org.mibetix.specification.eoa/built-in/1.0/eoa-component", dcl);
		}
	}
}
