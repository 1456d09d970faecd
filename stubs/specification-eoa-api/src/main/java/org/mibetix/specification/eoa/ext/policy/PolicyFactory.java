/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.policy;

import org.mibetix.specification.eoa.ext.ExtensionFactory;

/** Reads policies. */
public abstract class PolicyFactory extends ExtensionFactory {
}
