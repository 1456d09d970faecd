/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.binding.http.rt;

import org.mibetix.specification.eoa.ext.binding.BindingRT;

/** The WSDL HTTP binding. */
public interface HTTPBindingRT extends BindingRT {
	/** What the binding's provider implements. */
	interface Provider extends BindingRT.Provider {
	}
}
