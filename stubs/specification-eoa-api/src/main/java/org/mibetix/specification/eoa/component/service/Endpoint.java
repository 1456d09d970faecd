/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.service;

import org.mibetix.specification.eoa.component.ComponentReference;
import org.mibetix.specification.eoa.component.binding.Binding;

/** An endpoint of a service. */
public interface Endpoint {
	ComponentReference<Binding> getBindingReference();
}
