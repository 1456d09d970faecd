/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa;

/** A jar private to one deployment. */
public interface ScopedDependency extends Dependency {
	/** The Maven dependency trail as text. */
	String getDependencyTrail();
}
