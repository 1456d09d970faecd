/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.types.rt;

public class SchemaException extends Exception {
	private static final long serialVersionUID = 1L;

	public SchemaException(String message) {
		super(message);
	}
}
