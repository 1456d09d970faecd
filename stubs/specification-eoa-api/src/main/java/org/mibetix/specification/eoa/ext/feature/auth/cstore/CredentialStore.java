/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.auth.cstore;

import org.mibetix.specification.eoa.ext.feature.auth.HostInfo;

/** Stores credentials by host, realm and user. */
public interface CredentialStore {
	/** Null when there is no such credential. */
	Credential getCredential(HostInfo host, String realm, String userName);
}
