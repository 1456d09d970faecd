/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component;

import javax.xml.namespace.QName;

/** A component of the system, known by type and name and by fragment identifier. */
public interface RootComponent {
	enum ComponentType { APPLICATION, BINDING, ENGINE, INTERFACE, MESSAGE, POLICY, SCHEMA, SERVICE }

	/** A component's qualified name. */
	class ComponentName extends QName {
		private static final long serialVersionUID = 1L;

		public ComponentName(String namespaceURI, String localPart) {
			super(namespaceURI, localPart);
		}
	}

	ComponentName getName();

	ComponentType getComponentType();

	FragmentIdentifier getFragmentIdentifier();
}
