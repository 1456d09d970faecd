/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.engine;

import org.mibetix.specification.eoa.ext.ExtensionFactory;

/** Builds engines. */
public abstract class EngineFactory extends ExtensionFactory {
}
