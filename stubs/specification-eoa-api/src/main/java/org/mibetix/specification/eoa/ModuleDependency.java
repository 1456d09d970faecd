/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa;

/** A plain module. */
public interface ModuleDependency extends Dependency {
}
