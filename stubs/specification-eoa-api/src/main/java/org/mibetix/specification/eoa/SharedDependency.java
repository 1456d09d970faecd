/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa;

/** A jar shared by every deployment. */
public interface SharedDependency extends Dependency {
	/** False for an optional shared jar. */
	boolean isRequired();
}
