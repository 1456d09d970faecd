/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.policy.wsp15;

import org.mibetix.specification.eoa.ext.ExtensionException;

public class WSPolicyException extends ExtensionException {
	private static final long serialVersionUID = 1L;

	public WSPolicyException(Throwable cause) {
		super(cause);
	}
}
