/* Stand-in for the runtime's standalone system, written from this project's callers (README: Stand-ins). */
package org.mibetix.open.eoa.system.alakai.standalone;

import org.mibetix.specification.eoa.component.engine.rt.EndpointActionReference;
import org.mibetix.specification.eoa.component.intrface.InterfaceAction;
import org.mibetix.specification.eoa.component.intrface.rt.ActionContext;
import org.mibetix.specification.eoa.component.service.EndpointAction;

/** The request or the reply of an operation, with its action URI and message direction. */
final class ActionReferenceImpl implements EndpointActionReference.RequestActionReference,
		EndpointActionReference.ResponseActionReference, EndpointAction, InterfaceAction {
	private final OperationImpl operation;
	private final String action;
	private final Direction direction;

	ActionReferenceImpl(OperationImpl operation, String action, Direction direction) {
		this.operation = operation;
		this.action = action;
		this.direction = direction;
	}

	String getAction() {
		return action;
	}

	public OperationImpl getParent() {
		return operation;
	}

	public EndpointAction getReferencedComponent() {
		return this;
	}

	public InterfaceAction getInterfaceAction() {
		return this;
	}

	public Direction getDirection() {
		return direction;
	}

	public ActionContext createAction() {
		return new ActionImpl(action, null, null);
	}

	public ActionContext createAction(String relatesTo) {
		return new ActionImpl(action, relatesTo, null);
	}
}
