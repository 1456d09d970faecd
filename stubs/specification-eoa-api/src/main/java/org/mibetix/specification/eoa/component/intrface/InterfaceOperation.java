/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.intrface;

/** An operation of an interface. */
public interface InterfaceOperation {
	enum MEP { IN_ONLY, IN_OUT }

	MEP getMessageExchangePattern();
}
