/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.auth.cstore;

/** A stored credential. */
public interface Credential {
	Password getPassword();
}
