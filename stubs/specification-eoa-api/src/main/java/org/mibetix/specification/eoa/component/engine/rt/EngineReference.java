/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.engine.rt;

import java.util.Map;

import javax.xml.namespace.QName;

/** The services of one engine. */
public class EngineReference {
	private final Map<QName, ServiceReference> serviceReferences;

	public EngineReference(Map<QName, ServiceReference> serviceReferences) {
		this.serviceReferences = serviceReferences;
	}

	/** The service reference with that role name; null when the role is undefined. */
	public ServiceReference getServiceReference(String roleName) {
		for (ServiceReference serviceReference : serviceReferences.values()) {
			if (roleName.equals(serviceReference.getRoleName())) {
				return serviceReference;
			}
		}
		return null;
	}
}
