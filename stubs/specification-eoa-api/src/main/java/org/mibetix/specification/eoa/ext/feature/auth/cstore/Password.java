/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.auth.cstore;

import org.mibetix.specification.eoa.ext.feature.auth.jaas.LoginCredentials;

/** A stored password. */
public interface Password {
	/** True when the supplied credentials match this password. */
	boolean check(LoginCredentials supplied);
}
