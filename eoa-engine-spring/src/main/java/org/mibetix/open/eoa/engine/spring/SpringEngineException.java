/*
 * Exception type for the Spring engine; its four constructors pass a message, a cause, both or
 * neither straight to EngineException.
 */
package org.mibetix.open.eoa.engine.spring;

import org.mibetix.specification.eoa.ext.engine.EngineException;

public class SpringEngineException extends EngineException {
	private static final long serialVersionUID = 1L;

	public SpringEngineException() {
		super();
	}

	public SpringEngineException(String message, Throwable t) {
		super(message, t);
	}

	public SpringEngineException(String message) {
		super(message);
	}

	public SpringEngineException(Throwable t) {
		super(t);
	}

}
