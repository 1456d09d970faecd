/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext;

public class ExtensionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExtensionException() {
		super();
	}

	public ExtensionException(String message) {
		super(message);
	}

	public ExtensionException(Throwable cause) {
		super(cause);
	}

	public ExtensionException(String message, Throwable cause) {
		super(message, cause);
	}
}
