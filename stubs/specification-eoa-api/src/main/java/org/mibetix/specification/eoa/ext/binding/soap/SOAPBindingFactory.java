/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.binding.soap;

import org.mibetix.specification.eoa.ext.binding.BindingFactory;

/** Builds SOAP bindings; the protocol is SOAP 1.1 or 1.2 over HTTP or the VM transport. */
public class SOAPBindingFactory extends BindingFactory {
	/** What the factory's provider implements. */
	public interface Provider extends BindingFactory.Provider {
	}
}
