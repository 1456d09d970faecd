/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa;

/** A jar the runtime provides. */
public interface ProvidedDependency extends Dependency {
}
