/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.message;

public final class ContentSerializationBadgerJSON extends ContentSerializationJSON {
	private static final ContentSerializationBadgerJSON INSTANCE = new ContentSerializationBadgerJSON();

	private ContentSerializationBadgerJSON() {
		super("JSON (BadgerFish)");
	}

	public static ContentSerializationBadgerJSON getInstance() {
		return INSTANCE;
	}
}
