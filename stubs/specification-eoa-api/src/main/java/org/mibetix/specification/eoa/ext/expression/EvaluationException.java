/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.expression;

import org.mibetix.specification.eoa.ext.ExtensionException;

public class EvaluationException extends ExtensionException {
	private static final long serialVersionUID = 1L;
}
