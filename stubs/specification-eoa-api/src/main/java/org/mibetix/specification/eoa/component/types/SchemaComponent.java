/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.types;

/** A component declared by a schema. */
public interface SchemaComponent {
	enum Type { ELEMENT_DECLARATION, TYPE_DEFINITION }
}
