/* Stand-in for the runtime's standalone system, written from this project's callers (README: Stand-ins). */
package org.mibetix.open.eoa.system.alakai.standalone;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.mibetix.specification.eoa.component.ComponentReference;
import org.mibetix.specification.eoa.component.binding.Binding;
import org.mibetix.specification.eoa.component.engine.rt.EndpointReference;
import org.mibetix.specification.eoa.component.engine.rt.EngineRT;
import org.mibetix.specification.eoa.component.engine.rt.ServiceReference;
import org.mibetix.specification.eoa.component.intrface.rt.ActionContext;
import org.mibetix.specification.eoa.component.intrface.rt.FaultContext;
import org.mibetix.specification.eoa.component.intrface.rt.SystemFault;
import org.mibetix.specification.eoa.component.service.Endpoint;
import org.w3c.dom.Element;

/** A role of an engine: the service reference, with its one endpoint on the role's binding. */
final class RoleImpl implements ServiceReference, EndpointReference, Endpoint {
	private static final String SYSTEM_FAULT = SystemFault.MESSAGE_NAME.getNamespaceURI() + "/"
		+ SystemFault.MESSAGE_NAME.getLocalPart();

	final BindingImpl binding;
	private final EngineImpl engine;
	private final String name;
	private final boolean myService;
	private final Map<QName, OperationImpl> operations = new LinkedHashMap<QName, OperationImpl>();

	RoleImpl(EngineImpl engine, String ns, Element element, boolean myService, BindingImpl binding) {
		this.engine = engine;
		this.name = element.getAttribute("name");
		this.myService = myService;
		this.binding = binding;
		for (Element operation : SystemImpl.children(element, "operation")) {
			QName operationName = new QName(ns, operation.getAttribute("name"));
			operations.put(operationName, new OperationImpl(this, operationName, "in-out".equals(operation.getAttribute("pattern")),
				ns + "/" + name + "/" + operationName.getLocalPart()));
		}
	}

	OperationImpl getOperation(String localName) {
		for (OperationImpl operation : operations.values()) {
			if (operation.getEndpointOperationName().getLocalPart().equals(localName)) {
				return operation;
			}
		}
		return null;
	}

	public Iterator<EndpointReference> getEndpointReferences() {
		return Collections.<EndpointReference>singleton(this).iterator();
	}

	public String getRoleName() {
		return name;
	}

	public boolean isMyService() {
		return myService;
	}

	public OperationImpl getOperationReference(QName operationName) {
		return operations.get(operationName);
	}

	public Endpoint getEndpoint() {
		return this;
	}

	public ComponentReference<Binding> getBindingReference() {
		return binding;
	}

	public void receiveAction(ActionContext action) {
		engine.receiveAction(this, action);
	}

	public FaultContext createSystemFaultAction(String relatesTo, String faultReason) {
		return new ActionImpl(SYSTEM_FAULT, relatesTo, faultReason);
	}

	public FaultContext createSystemFaultAction(String relatesTo, QName faultCode, String faultReason) {
		return new ActionImpl(SYSTEM_FAULT, relatesTo, faultCode + ": " + faultReason);
	}

	public FaultContext createSystemFaultAction(String relatesTo, String faultReason, Throwable cause) {
		return new ActionImpl(SYSTEM_FAULT, relatesTo, faultReason + ": " + cause);
	}

	public FaultContext createSystemFaultAction(String relatesTo, Throwable cause) {
		return new ActionImpl(SYSTEM_FAULT, relatesTo, String.valueOf(cause));
	}

	public FaultContext createSystemFaultAction(String relatesTo, SystemFault systemFault) {
		return new ActionImpl(SYSTEM_FAULT, relatesTo, String.valueOf(systemFault));
	}

	/** The request or reply of one of the operations; null for another action. */
	public ActionReferenceImpl getEndpointActionReference(String action) {
		for (OperationImpl operation : operations.values()) {
			ActionReferenceImpl ref = operation.getActionReference(action);
			if (ref != null) {
				return ref;
			}
		}
		return null;
	}

	public ServiceReference getParent() {
		return this;
	}

	public EngineRT getRootComponent() {
		return engine;
	}
}
