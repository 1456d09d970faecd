/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.intrface.rt;

import org.mibetix.specification.eoa.component.RootComponent;

/** A fault raised by the system rather than declared by an operation. */
public class SystemFault extends Exception {
	private static final long serialVersionUID = 1L;

	/** The system fault message; its single part is "payload". */
	public static final RootComponent.ComponentName MESSAGE_NAME =
		new RootComponent.ComponentName("http://mibetix.org/specification/eoa/component/intrface", "SystemFault");
}
