/* Stand-in for the runtime's standalone system, written from this project's callers (README: Stand-ins). */
package org.mibetix.open.eoa.system.alakai.standalone;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import org.mibetix.specification.eoa.component.FragmentIdentifier;
import org.mibetix.specification.eoa.component.engine.Engine;
import org.mibetix.specification.eoa.component.engine.rt.EngineRT;
import org.mibetix.specification.eoa.component.engine.rt.EngineReference;
import org.mibetix.specification.eoa.component.engine.rt.ServiceReference;
import org.mibetix.specification.eoa.component.intrface.rt.ActionContext;
import org.mibetix.specification.eoa.component.intrface.rt.SystemFault;
import org.mibetix.specification.eoa.ext.binding.BindingRT;
import org.w3c.dom.Element;

/**
 * An engine of a component deployment, both the component and its runtime. It routes the actions its roles
 * receive: a request on an own role goes on to the partner operation it calls, a partner's reply comes back as
 * the reply to the request that waits for it. Every action leaves through the binding of its role.
 */
final class EngineImpl extends EngineRT implements Engine {
	private final SystemImpl system;
	private final Map<String, Map.Entry<OperationImpl, ActionContext>> waiting =
		new ConcurrentHashMap<String, Map.Entry<OperationImpl, ActionContext>>();

	EngineImpl(SystemImpl system, String ns, Element element, Map<String, BindingImpl> bindings) {
		super(null, null, new ComponentName(ns, element.getAttribute("name")), new HashMap<QName, EngineReference>(), null, null);
		this.system = system;
		Map<QName, ServiceReference> myRoles = new HashMap<QName, ServiceReference>();
		Map<String, Map<QName, ServiceReference>> partners = new HashMap<String, Map<QName, ServiceReference>>();
		Map<String, RoleImpl> roles = new HashMap<String, RoleImpl>();
		for (Element role : SystemImpl.children(element, "role")) {
			String partner = role.getAttribute("partner");
			RoleImpl ref = new RoleImpl(this, ns, role, partner.isEmpty(), bindings.get(role.getAttribute("binding")));
			roles.put(ref.getRoleName(), ref);
			if (partner.isEmpty()) {
				myRoles.put(new QName(ns, ref.getRoleName()), ref);
			} else {
				if (!partners.containsKey(partner)) {
					partners.put(partner, new HashMap<QName, ServiceReference>());
					engineReferences.put(new QName(ns, partner), new EngineReference(partners.get(partner)));
				}
				partners.get(partner).put(new QName(ns, ref.getRoleName()), ref);
			}
		}
		for (Element role : SystemImpl.children(element, "role")) {
			for (Element operation : SystemImpl.children(role, "operation")) {
				String[] calls = operation.getAttribute("calls").split(" ");
				if (calls.length == 2) {
					roles.get(role.getAttribute("name")).getOperation(operation.getAttribute("name")).calls =
						roles.get(calls[0]).getOperation(calls[1]);
				}
			}
		}
		setServiceReferences(myRoles);
	}

	/** An action one of the roles received. */
	void receiveAction(RoleImpl role, ActionContext action) {
		if (!system.resumed) {
			throw new IllegalStateException("Engine " + getName() + " is suspended.");
		}
		if (role.isMyService()) {
			OperationImpl operation = role.getEndpointActionReference(action.getAction()).getParent();
			OperationImpl partnerOperation = operation.calls;
			if (partnerOperation == null) {
				reply(operation, action);
				return;
			}
			ActionContext request = partnerOperation.getRequestAction().createAction();
			if (partnerOperation.getResponseAction() != null) {
				waiting.put(request.getMessageID(), new AbstractMap.SimpleEntry<OperationImpl, ActionContext>(operation, action));
			}
			send(partnerOperation.getParent(), request);
			if (partnerOperation.getResponseAction() == null) {
				reply(operation, action);
			}
		} else {
			Map.Entry<OperationImpl, ActionContext> request = waiting.remove(action.getRelatesTo());
			if (request == null) {
				throw new IllegalStateException("No request waits for the reply " + action + " relating to " + action.getRelatesTo());
			}
			reply(request.getKey(), request.getValue());
		}
	}

	private void reply(OperationImpl operation, ActionContext request) {
		if (operation.getResponseAction() != null) {
			send(operation.getParent(), operation.getResponseAction().createAction(request.getMessageID()));
		}
	}

	private void send(RoleImpl role, ActionContext action) {
		try {
			((BindingRT.Provider) role.binding.getExtensionProvider()).spi_sendAction(role, action);
		} catch (SystemFault fault) {
			throw new IllegalStateException(fault);
		}
	}

	@Override
	protected EngineReference createMyEngineReference(Map<QName, ServiceReference> serviceReferences) {
		return new EngineReference(serviceReferences);
	}

	@Override
	public Set<String> getRequiredApplicationFeatures() {
		return new HashSet<String>();
	}

	public ComponentType getComponentType() {
		return ComponentType.ENGINE;
	}

	public FragmentIdentifier getFragmentIdentifier() {
		return new FragmentIdentifier(componentName.getNamespaceURI(), FragmentIdentifier.Scheme.EOA, "engine",
			componentName.getLocalPart());
	}

	public EngineRT getRuntimeProvider() {
		return this;
	}
}
