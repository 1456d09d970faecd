/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature;

import org.mibetix.specification.eoa.ext.ExtensionException;

public class FeatureException extends ExtensionException {
	private static final long serialVersionUID = 1L;

	public FeatureException(String message) {
		super(message);
	}

	public FeatureException(Throwable cause) {
		super(cause);
	}
}
