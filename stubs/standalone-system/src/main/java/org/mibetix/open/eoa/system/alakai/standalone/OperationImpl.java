/* Stand-in for the runtime's standalone system, written from this project's callers (README: Stand-ins). */
package org.mibetix.open.eoa.system.alakai.standalone;

import javax.xml.namespace.QName;

import org.mibetix.specification.eoa.component.engine.rt.EndpointActionReference;
import org.mibetix.specification.eoa.component.engine.rt.EndpointOperationReference;
import org.mibetix.specification.eoa.component.intrface.InterfaceAction;
import org.mibetix.specification.eoa.component.intrface.InterfaceOperation;
import org.mibetix.specification.eoa.component.service.EndpointOperation;

/** An operation of a role, in-out or in-only; it declares no faults. */
final class OperationImpl implements EndpointOperationReference, EndpointOperation, InterfaceOperation {
	private final RoleImpl role;
	private final QName name;
	private final ActionReferenceImpl request;
	private final ActionReferenceImpl response;
	/** The partner operation this one calls; null if none. */
	OperationImpl calls;

	OperationImpl(RoleImpl role, QName name, boolean inOut, String action) {
		this.role = role;
		this.name = name;
		request = new ActionReferenceImpl(this, action + "Request", InterfaceAction.Direction.IN);
		response = inOut ? new ActionReferenceImpl(this, action + "Response", InterfaceAction.Direction.OUT) : null;
	}

	ActionReferenceImpl getActionReference(String action) {
		return request.getAction().equals(action) ? request
			: response != null && response.getAction().equals(action) ? response : null;
	}

	public ActionReferenceImpl getRequestAction() {
		return request;
	}

	public RoleImpl getParent() {
		return role;
	}

	public ActionReferenceImpl getResponseAction() {
		return response;
	}

	public EndpointActionReference.ResponseActionReference getFaultAction(QName faultName) {
		return null;
	}

	public QName getEndpointOperationName() {
		return name;
	}

	public EndpointOperation getEndpointOperation() {
		return this;
	}

	public InterfaceOperation getInterfaceOperation() {
		return this;
	}

	public MEP getMessageExchangePattern() {
		return response == null ? MEP.IN_ONLY : MEP.IN_OUT;
	}
}
