/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.engine.rt;

import javax.xml.namespace.QName;

import org.mibetix.specification.eoa.component.intrface.rt.ActionContext;
import org.mibetix.specification.eoa.component.intrface.rt.FaultContext;
import org.mibetix.specification.eoa.component.intrface.rt.SystemFault;
import org.mibetix.specification.eoa.component.service.Endpoint;

/** An endpoint of a service reference. */
public interface EndpointReference {
	EndpointOperationReference getOperationReference(QName operationName);

	Endpoint getEndpoint();

	/** Hands an action to the engine. */
	void receiveAction(ActionContext action);

	FaultContext createSystemFaultAction(String relatesTo, String faultReason);

	FaultContext createSystemFaultAction(String relatesTo, QName faultCode, String faultReason);

	FaultContext createSystemFaultAction(String relatesTo, String faultReason, Throwable cause);

	FaultContext createSystemFaultAction(String relatesTo, Throwable cause);

	FaultContext createSystemFaultAction(String relatesTo, SystemFault systemFault);

	/** By action URI. */
	EndpointActionReference getEndpointActionReference(String action);

	ServiceReference getParent();

	EngineRT getRootComponent();
}
