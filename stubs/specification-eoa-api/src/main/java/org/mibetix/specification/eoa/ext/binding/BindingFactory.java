/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.binding;

import org.mibetix.specification.eoa.ext.ExtensionFactory;

/** Builds bindings. */
public abstract class BindingFactory extends ExtensionFactory {
}
