/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.system;

/** A management context of the system. */
public interface ManagementContext {
}
