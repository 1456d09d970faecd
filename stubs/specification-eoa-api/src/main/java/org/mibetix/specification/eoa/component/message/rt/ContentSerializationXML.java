/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.message.rt;

public final class ContentSerializationXML extends ContentSerialization {
	private static final ContentSerializationXML INSTANCE = new ContentSerializationXML();

	private ContentSerializationXML() {
		super("XML");
	}

	public static ContentSerializationXML getInstance() {
		return INSTANCE;
	}
}
