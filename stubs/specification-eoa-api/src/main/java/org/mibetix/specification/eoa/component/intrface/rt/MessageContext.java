/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.intrface.rt;

/** A message action. */
public interface MessageContext extends ActionContext {
}
