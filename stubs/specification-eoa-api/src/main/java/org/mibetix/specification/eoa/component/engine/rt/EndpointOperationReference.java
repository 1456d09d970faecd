/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.engine.rt;

import javax.xml.namespace.QName;

import org.mibetix.specification.eoa.component.service.EndpointOperation;

/** An operation of an endpoint reference. */
public interface EndpointOperationReference {
	EndpointActionReference.RequestActionReference getRequestAction();

	EndpointReference getParent();

	/** Null for an in-only operation. */
	EndpointActionReference.ResponseActionReference getResponseAction();

	/** Null when the fault is undefined. */
	EndpointActionReference.ResponseActionReference getFaultAction(QName faultName);

	QName getEndpointOperationName();

	EndpointOperation getEndpointOperation();
}
