/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.application.spring;

import org.mibetix.specification.eoa.component.engine.rt.ServiceReference;

/** A role the application itself plays. */
public interface MyRole extends ServiceReference {
}
