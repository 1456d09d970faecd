/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.engine;

import org.mibetix.specification.eoa.ext.ExtensionException;

public class EngineException extends ExtensionException {
	private static final long serialVersionUID = 1L;

	public EngineException() {
		super();
	}

	public EngineException(String message, Throwable cause) {
		super(message, cause);
	}

	public EngineException(String message) {
		super(message);
	}

	public EngineException(Throwable cause) {
		super(cause);
	}
}
