/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.types;

import org.mibetix.specification.eoa.component.types.rt.ExpressionRT;

/** The expression that selects a fragment. */
public interface FragmentExpression {
	ExpressionRT getRuntimeExpression();
}
