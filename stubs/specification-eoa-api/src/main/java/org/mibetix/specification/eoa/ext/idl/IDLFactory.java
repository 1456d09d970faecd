/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.idl;

import org.mibetix.specification.eoa.ext.ExtensionFactory;

/** Reads interface definitions. */
public abstract class IDLFactory extends ExtensionFactory {
}
