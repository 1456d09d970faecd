/*
 * Runs the dependency manager from the command line. It sets up a system context whose tmp dir is
 * the JVM's temp directory and initializes the manager with the settings file named by the first
 * argument. It then models the system POM named by the second argument and prints its shared,
 * factory and component dependencies as an indented tree. The manager is destroyed in a finally
 * block, so this happens even when modeling throws.
 */
package org.mibetix.open.eoa.ext.dependency.maven20;

import java.io.File;
import java.util.Collection;

import org.mibetix.open.eoa.ext.dependency.maven20.dependency.AbstractDeploymentDependency;
import org.mibetix.open.eoa.ext.dependency.maven20.dependency.ComponentDependencyImpl;
import org.mibetix.specification.eoa.Dependency;
import org.mibetix.specification.eoa.SystemDependencies;

/**
 * Models a system POM with the given Maven user settings and prints the dependency tree:
 * {@code DependencyExample <settings.xml> <system pom>}.
 */
public class DependencyExample {

	public static void main(String[] args) throws Exception {
		new ExampleSystemContext(new File(System.getProperty("java.io.tmpdir")));
		DependencyManagerImpl manager = new DependencyManagerImpl();
		manager.init(new File(args[0]));
		try {
			SystemDependencies dependencies = manager.modelSystemDependencies(new File(args[1]));
			print("", "shared", dependencies.getSharedDependencies());
			print("", "factory", dependencies.getFactoryDependencies());
			print("", "component", dependencies.getComponentDependencies());
		} finally {
			manager.destroy();
		}
	}

	/**
	 * Prints each dependency's kind, ref and file. For a deployment it then recurses two spaces
	 * deeper into its provided, shared, scoped, feature and other groups, and for a component into
	 * its sub-components. A dependency that is both gets both sets printed.
	 */
	static void print(String indent, String kind, Collection<? extends Dependency> dependencies) {
		for (Dependency dependency : dependencies) {
			System.out.println(indent + kind + " " + dependency.getRef() + " " + dependency.getFile());
			if (dependency instanceof AbstractDeploymentDependency) {
				AbstractDeploymentDependency deployment = (AbstractDeploymentDependency) dependency;
				print(indent + "  ", "provided", deployment.getProvidedDependencies());
				print(indent + "  ", "shared", deployment.getSharedDependencies());
				print(indent + "  ", "scoped", deployment.getScopedDependencies());
				print(indent + "  ", "feature", deployment.getFeatureDependencies());
				print(indent + "  ", "other", deployment.getOtherDependencies().values());
			}
			if (dependency instanceof ComponentDependencyImpl)
				print(indent + "  ", "component", ((ComponentDependencyImpl) dependency).getComponentDependencies());
		}
	}
}
