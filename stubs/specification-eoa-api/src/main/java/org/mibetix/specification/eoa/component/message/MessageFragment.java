/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.message;

import org.mibetix.specification.eoa.component.types.SchemaFragment;

/** A named fragment of a message part. */
public interface MessageFragment {
	String getPartName();

	SchemaFragment getSchemaFragment();
}
