/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.engine.rt;

import java.util.Iterator;

/** A service an engine plays a role with. */
public interface ServiceReference {
	Iterator<EndpointReference> getEndpointReferences();

	String getRoleName();

	/** True for a service of the engine itself, false for a partner's. */
	boolean isMyService();
}
