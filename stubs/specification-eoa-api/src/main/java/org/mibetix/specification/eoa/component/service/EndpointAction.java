/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.service;

import org.mibetix.specification.eoa.component.intrface.InterfaceAction;

/** An action (message) of an endpoint operation. */
public interface EndpointAction {
	InterfaceAction getInterfaceAction();
}
