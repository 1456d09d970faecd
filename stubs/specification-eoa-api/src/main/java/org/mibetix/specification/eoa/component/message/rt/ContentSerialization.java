/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.message.rt;

/** A serialization of content; each is a singleton. */
public abstract class ContentSerialization {
	private final String name;

	protected ContentSerialization(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
