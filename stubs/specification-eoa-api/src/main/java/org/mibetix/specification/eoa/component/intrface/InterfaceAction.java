/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.intrface;

/** An action of an interface operation. */
public interface InterfaceAction {
	enum Direction { IN, OUT }

	Direction getDirection();
}
