/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.binding;

import org.mibetix.specification.eoa.component.ComponentContext;
import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.ExtensionFactory;

/** Builds bindings. */
public abstract class BindingFactory extends ExtensionFactory {
	/** What the factory's provider implements. */
	public interface Provider extends ExtensionFactory.Provider {
		BindingRT.Provider spi_createBinding(ComponentContext ctx, RootComponent.ComponentName bindingName, String protocolType)
			throws ExtensionException;
	}

	/** The provider of a new binding of that name over that protocol. */
	public BindingRT.Provider createBinding(ComponentContext ctx, RootComponent.ComponentName bindingName, String protocolType)
			throws ExtensionException {
		return ((Provider) provider).spi_createBinding(ctx, bindingName, protocolType);
	}
}
