/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component;

/** A reference from one component to another, by type and name. */
public interface ComponentReference<T> {
	T getReferencedComponent();

	RootComponent.ComponentName getReferencedComponentName();

	RootComponent.ComponentType getReferencedComponentType();
}
