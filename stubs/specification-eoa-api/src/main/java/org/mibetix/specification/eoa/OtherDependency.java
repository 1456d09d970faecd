/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa;

/** A module of another kind a factory depends on. */
public interface OtherDependency extends ModuleDependency {
}
