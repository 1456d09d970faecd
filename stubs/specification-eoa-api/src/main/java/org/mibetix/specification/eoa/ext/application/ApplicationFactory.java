/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.application;

import org.mibetix.specification.eoa.ext.ExtensionFactory;

/** Builds applications. */
public abstract class ApplicationFactory extends ExtensionFactory {
}
