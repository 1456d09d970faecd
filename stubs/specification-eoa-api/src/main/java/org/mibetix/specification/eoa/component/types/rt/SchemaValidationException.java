/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.types.rt;

public class SchemaValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public SchemaValidationException(String message) {
		super(message);
	}
}
