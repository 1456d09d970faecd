/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.binding;

import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.ext.binding.BindingRT;

/** A binding component. */
public interface Binding extends RootComponent {
	BindingRT getRuntimeProvider();
}
