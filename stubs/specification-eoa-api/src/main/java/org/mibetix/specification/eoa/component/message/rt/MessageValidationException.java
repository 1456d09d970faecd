/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.message.rt;

public class MessageValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public MessageValidationException(String message) {
		super(message);
	}

	public MessageValidationException(Throwable cause) {
		super(cause);
	}
}
