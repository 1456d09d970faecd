/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.engine.rt;

import org.mibetix.specification.eoa.component.intrface.rt.ActionContext;
import org.mibetix.specification.eoa.component.service.EndpointAction;

/** An action of an endpoint operation reference. */
public interface EndpointActionReference {
	EndpointOperationReference getParent();

	EndpointAction getReferencedComponent();

	/** The request of an operation. */
	interface RequestActionReference extends EndpointActionReference {
		ActionContext createAction();
	}

	/** A reply or fault of an operation. */
	interface ResponseActionReference extends EndpointActionReference {
		/** An action correlated to the request whose message ID is relatesTo. */
		ActionContext createAction(String relatesTo);
	}
}
