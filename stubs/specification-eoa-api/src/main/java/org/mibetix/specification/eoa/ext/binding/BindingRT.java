/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.binding;

import org.mibetix.specification.eoa.component.engine.rt.EndpointReference;
import org.mibetix.specification.eoa.component.intrface.rt.ActionContext;
import org.mibetix.specification.eoa.component.intrface.rt.SystemFault;
import org.mibetix.specification.eoa.ext.Extension;

/** The runtime of a binding. */
public interface BindingRT {
	/** The provider the binding factory created for this binding. */
	Extension.Provider getExtensionProvider();

	/** What every binding's provider implements. */
	interface Provider extends Extension.Provider {
		/** The engine sends an action out through the binding: replies of its own services, requests to partners. */
		void spi_sendAction(EndpointReference epr, ActionContext action) throws SystemFault;
	}
}
