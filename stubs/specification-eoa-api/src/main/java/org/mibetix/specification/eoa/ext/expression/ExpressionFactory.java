/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.expression;

import org.mibetix.specification.eoa.ext.ExtensionFactory;

/** Builds fragment expressions. */
public abstract class ExpressionFactory extends ExtensionFactory {
}
