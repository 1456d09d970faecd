/* Stand-in for the runtime's standalone system, written from this project's callers (README: Stand-ins). */
package org.mibetix.open.eoa.system.alakai.standalone;

import org.mibetix.specification.eoa.component.ComponentReference;
import org.mibetix.specification.eoa.component.FragmentIdentifier;
import org.mibetix.specification.eoa.component.binding.Binding;
import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.binding.BindingFactory;
import org.mibetix.specification.eoa.ext.binding.BindingRT;

/** A binding: the component, its runtime around the provider its factory made, and the endpoints' reference to it. */
final class BindingImpl extends Extension implements Binding, BindingRT, ComponentReference<Binding> {
	private final ComponentName name;

	BindingImpl(BindingFactory factory, BindingRT.Provider provider, ComponentName name) {
		super(factory, provider, null, null);
		this.name = name;
	}

	public ComponentName getName() {
		return name;
	}

	public ComponentType getComponentType() {
		return ComponentType.BINDING;
	}

	public FragmentIdentifier getFragmentIdentifier() {
		return new FragmentIdentifier(name.getNamespaceURI(), FragmentIdentifier.Scheme.EOA, "binding", name.getLocalPart());
	}

	public BindingRT getRuntimeProvider() {
		return this;
	}

	public Extension.Provider getExtensionProvider() {
		return provider;
	}

	public Binding getReferencedComponent() {
		return this;
	}

	public ComponentName getReferencedComponentName() {
		return name;
	}

	public ComponentType getReferencedComponentType() {
		return ComponentType.BINDING;
	}
}
