/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.auth.jaas;

/** What a user supplies to log in. */
public interface LoginCredentials {
	String getUser();
}
