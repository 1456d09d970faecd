/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mibetix.specification.eoa.Deployment;

/** A deployment of components, known by its ref "org/artifact/version/packaging". */
public class ComponentDeployment implements Deployment {
	private final String ref;
	private final List<RootComponent> components = new CopyOnWriteArrayList<RootComponent>();

	public ComponentDeployment(String ref) {
		this.ref = ref;
	}

	public String getRef() {
		return ref;
	}

	/** The deployment's components; whoever reads the deployment adds them here. */
	public List<RootComponent> getComponents() {
		return components;
	}

	/** The reference the current thread is resolving, named in reports of circular references. */
	public static class CurrentReference {
		private static final ThreadLocal<ComponentReference<?>> CURRENT = new ThreadLocal<ComponentReference<?>>();

		public static ComponentReference<?> getCurrentReference() {
			return CURRENT.get();
		}

		static ComponentReference<?> set(ComponentReference<?> ref) {
			ComponentReference<?> previous = CURRENT.get();
			CURRENT.set(ref);
			return previous;
		}
	}
}
