/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.message;

import javax.xml.namespace.QName;

import org.mibetix.specification.eoa.component.types.Schema;
import org.mibetix.specification.eoa.component.types.SchemaComponent;

/** A part of an abstract message. */
public interface MessagePart {
	String getName();

	SchemaComponent.Type getSchemaComponentType();

	/** The schema of an element-declaration part. */
	Schema getReferencedComponent();

	/** The type of a type-based part. */
	QName getSchemaComponentQName();
}
