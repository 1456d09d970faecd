/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa;

/** A feature factory deployment. */
public interface FeatureDependency extends FactoryDependency {
}
