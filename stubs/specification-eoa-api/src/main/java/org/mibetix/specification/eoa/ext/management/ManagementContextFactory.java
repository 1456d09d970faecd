/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.management;

/** Builds management contexts. */
public interface ManagementContextFactory {
}
