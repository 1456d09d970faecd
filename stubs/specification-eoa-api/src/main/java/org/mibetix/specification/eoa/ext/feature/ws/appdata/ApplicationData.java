/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.ws.appdata;

import org.mibetix.specification.eoa.component.message.rt.Content;

/** Content carried with a role and a mustUnderstand flag. */
public interface ApplicationData extends Content {
	/** The role attribute, or null. */
	String getRole();

	/** Null removes the role attribute. */
	void setRole(String role);

	void setMustUnderstand(boolean mustUnderstand);

	/** False when the attribute is missing. */
	boolean mustUnderstand();
}
