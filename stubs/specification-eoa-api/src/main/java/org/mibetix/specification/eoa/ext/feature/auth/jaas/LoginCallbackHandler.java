/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.auth.jaas;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

/** A callback handler that answers CredentialsCallback. */
public interface LoginCallbackHandler extends CallbackHandler {
	/** Carries the credentials the handler supplies. */
	class CredentialsCallback implements Callback {
		private LoginCredentials credentials;

		/** What the handler filled in, or null. */
		public LoginCredentials getCredentials() {
			return credentials;
		}

		public void setCredentials(LoginCredentials credentials) {
			this.credentials = credentials;
		}
	}
}
