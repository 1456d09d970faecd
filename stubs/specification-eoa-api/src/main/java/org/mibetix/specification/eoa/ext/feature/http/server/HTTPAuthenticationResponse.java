/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.http.server;

import org.mibetix.specification.eoa.ext.feature.auth.jaas.LoginCredentials;

/** Credentials from HTTP authentication. */
public interface HTTPAuthenticationResponse extends LoginCredentials {
	String getRealm();
}
