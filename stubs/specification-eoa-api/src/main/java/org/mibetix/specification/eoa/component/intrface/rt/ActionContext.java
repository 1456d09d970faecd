/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.intrface.rt;

/** An action (message) on its way through the engine. */
public interface ActionContext {
	String getMessageID();

	String getAction();

	/** A reply carries the request's message ID here. */
	String getRelatesTo();
}
