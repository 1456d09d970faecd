/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.message;

public final class ContentSerializationMappedJSON extends ContentSerializationJSON {
	private static final ContentSerializationMappedJSON INSTANCE = new ContentSerializationMappedJSON();

	private ContentSerializationMappedJSON() {
		super("JSON (mapped)");
	}

	public static ContentSerializationMappedJSON getInstance() {
		return INSTANCE;
	}
}
