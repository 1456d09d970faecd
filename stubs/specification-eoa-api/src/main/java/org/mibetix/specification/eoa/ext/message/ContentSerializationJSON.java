/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.message;

import org.mibetix.specification.eoa.component.message.rt.ContentSerialization;

/** The JSON serializations. */
public abstract class ContentSerializationJSON extends ContentSerialization {
	protected ContentSerializationJSON(String name) {
		super(name);
	}
}
