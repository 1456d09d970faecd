/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.binding.soap.rt;

import org.mibetix.specification.eoa.ext.binding.BindingRT;

/** SOAP 1.1 inside the VM. */
public interface SOAP11VMBindingRT extends BindingRT {
	/** What the binding's provider implements. */
	interface Provider extends BindingRT.Provider {
	}
}
