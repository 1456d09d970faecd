/*
 * Authenticates a user for JAAS against a named credential store, which it gets from the server's
 * credential store feature. The login context must call initialize first, which resolves the store
 * from the 'cstore' option. login then gets credentials through the callback handler, looks up a
 * stored credential by host, realm and user, and stages a principal and the stored password in a
 * private subject. commit copies that staged state into the caller's subject, and logout and abort
 * take it out again. The authenticated and committed flags carry the outcome from one call to the
 * next.
 */
package org.mibetix.open.eoa.ext.feature.auth.jaas;

import java.io.Serializable;
import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.mibetix.specification.eoa.ext.feature.auth.HostInfo;
import org.mibetix.specification.eoa.ext.feature.auth.cstore.Credential;
import org.mibetix.specification.eoa.ext.feature.auth.cstore.CredentialStore;
import org.mibetix.specification.eoa.ext.feature.auth.cstore.CredentialStoreFeature;
import org.mibetix.specification.eoa.ext.feature.auth.jaas.LoginCallbackHandler;
import org.mibetix.specification.eoa.ext.feature.auth.jaas.LoginCredentials;
import org.mibetix.specification.eoa.ext.feature.http.server.HTTPAuthenticationResponse;
import org.mibetix.specification.eoa.system.SystemContext;
import org.mibetix.specification.eoa.system.server.Server;

final public class LoginModuleImpl implements LoginModule {
	private static org.mibetix.specification.eoa.system.System.Log log = 
		SystemContext.getContext().getSystem().getLog(LoginModuleImpl.class);
	/**
	 * Resolved once in initialize; every lookup in login goes through this store.
	 */
	private CredentialStore cstore;
	private boolean authenticated;
	private boolean committed;
	private Subject subject;
	/**
	 * Holds the principal and password staged by a successful lookup in login until commit copies
	 * them into the subject; logout removes exactly these entries from the subject.
	 */
	private Subject privateState;
	private CallbackHandler callbackHandler;
	private HostInfo hostInfo;

	/* (non-Javadoc)
	 * @see javax.security.auth.spi.LoginModule#initialize(javax.security.auth.Subject, javax.security.auth.callback.CallbackHandler, java.util.Map, java.util.Map)
	 */
	public void initialize(
			Subject subject, 
			CallbackHandler callbackHandler, 
			Map<String, ?> sharedState,
			Map<String, ?> options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		String cstoreID = null;

		// Options must name a credential store that exists, so a misconfigured entry fails during
		// initialize with an unchecked exception rather than later in login.
		if(options == null) {
			throw new IllegalStateException("Missing required options");
		}
		
		cstoreID = (String) options.get("cstore");
		
		if(cstoreID == null) {
			throw new IllegalStateException("Required option 'cstore' is undefined.");
		}

		Server server = SystemContext.getContext().getSystem().getServer();
		
		CredentialStoreFeature cstoreFeature = 
			server.getFeature(CredentialStoreFeature.class);
		
		cstore = cstoreFeature.getCredentialStore(cstoreID);

		if(cstore == null) {
			throw new IllegalStateException(
					"CredentialStore '" + cstoreID + "' is undefined.");
		}
		
		// Every lookup in login uses this fixed host value together with the realm and user name.
		hostInfo = new HostInfo("myhost");
	}

	/* (non-Javadoc)
	 * @see javax.security.auth.spi.LoginModule#login()
	 */
	public boolean login() throws LoginException {
		if(callbackHandler == null) {
			throw new LoginException("CallbackHandler instance required to authenticate.");
		}
		
		try {
			// The handler fills in this single credentials callback; the result is read back from
			// index 0 after handle returns.
			Callback[] callbacks = {
					new LoginCallbackHandler.CredentialsCallback()
			};
			
			callbackHandler.handle(callbacks);
			
			LoginCredentials credentials = null;
			
			credentials = 
				((LoginCallbackHandler.CredentialsCallback)callbacks[0]).getCredentials();
			
			String userName = credentials.getUser();
			String realm = null;
			
			// HTTP authentication responses carry their own realm; any other credentials are
			// looked up in the realm named "default".
			if(credentials instanceof HTTPAuthenticationResponse) {
				realm = ((HTTPAuthenticationResponse)credentials).getRealm();
			}
			else {
				realm = "default";
			}
			
			// realm can only be null here when an HTTP response carried none; a missing user or
			// realm is reported as a plain failure, not as an exception.
			if(userName == null || realm == null) {
				authenticated = false;
				return false;
			}
			
			Credential credential = 
				cstore.getCredential(hostInfo, realm, userName);
			
			if(credential == null) {
				// With debug enabled the detail goes to the debug log; otherwise the failure is
				// logged as a warning, so each failed lookup leaves one log entry.
				if(log.isDebugEnabled()) {
					log.debug(
							"no credentials defined for user: '" +
							userName +
							"' within realm: '" +
							realm +
							"'");
				}
				else {
					log.warn(
							"auth failure: user: '" +
							userName +
							"' within realm: '" +
							realm +
							"'");
				}
				authenticated = false;
				return false;
			}
			else {
				// The principal and password are staged even when the password check below fails;
				// commit uses them only when authenticated is true and clears them otherwise.
				privateState = new Subject();
				privateState.getPrincipals().add(
						new PrincipalImpl(userName));
				privateState.getPrivateCredentials().add(
						credential.getPassword());

				// The stored password object decides whether the supplied credentials match, so
				// the comparison rule lives with the credential store's types.
				authenticated = credential.getPassword().check(credentials);
				
				if(!authenticated) {
					if(log.isDebugEnabled()) {
						log.debug(
								"invalid password for user: '" + 
								userName + 
								"' within realm: '" +
								realm + 
								"'");						
					}
					else {
						log.warn(
								"auth failure: user: '" + 
								userName + 
								"' within realm: '" +
								realm + 
								"'");						
					}
				}
				
				return authenticated;
			}
		}
		catch(Exception ex) {
			throw new LoginException(ex.toString());
		}
	}

	/* (non-Javadoc)
	 * @see javax.security.auth.spi.LoginModule#logout()
	 */
	public boolean logout() throws LoginException {
		// nothing was added to the subject if this module did not commit
		if(privateState == null) {
			return true;
		}
		subject.getPrincipals().removeAll(privateState.getPrincipals());
		subject.getPrivateCredentials().removeAll(privateState.getPrivateCredentials());
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.security.auth.spi.LoginModule#abort()
	 */
	public boolean abort() throws LoginException {
		// What commit added is taken out of the subject; dropping the staged state then means a
		// later logout removes nothing. The result is true only if this module both authenticated
		// and committed.
		if(committed) {
			logout();
		}
		privateState = null;
		return authenticated && committed;
	}

	/* (non-Javadoc)
	 * @see javax.security.auth.spi.LoginModule#commit()
	 */
	public boolean commit() throws LoginException {
		// A failed or absent login drops the staged state, so a later logout or abort has nothing
		// to remove.
		if(!authenticated) {
			privateState = null;
			committed = false;
			return false;
		}
		
		// Set before the subject is changed, so that abort knows to call logout and take the added
		// entries back out.
		committed = true;
		
		subject.getPrincipals().addAll(
				privateState.getPrincipals());
		
		subject.getPrivateCredentials().addAll(
				privateState.getPrivateCredentials());

		return true;
	}
	
	/**
	 * Principal that holds only the user name; equality and hash depend on the name alone, so two
	 * instances for the same user count as one in a subject's principal set.
	 */
	static class PrincipalImpl 
		implements 
		Principal, 
		Serializable {
		private static final long serialVersionUID = 1L;
		private String name = null;
		
		public PrincipalImpl(String userName) {
			name = userName;
		}
        
        /* (non-Javadoc)
         * @see java.security.Principal#getName()
         */
        public String getName() {
            return name;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        final public String toString() {
            return name;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        final public int hashCode() {
            return hashCode(name);
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        final public boolean equals(Object obj) {
            if(obj == this) {
                return true;
            }

            if( ! (obj instanceof PrincipalImpl)) {
                return false;
            }

            // Two names match when both are the same reference, which includes both being null, or
            // when equals on a non-null name agrees.
            if(name != ((PrincipalImpl)obj).name && 
                    (name == null || ! name.equals(((PrincipalImpl)obj).name))) {
                return false;
            }

            return true;
        }
        
        /**
         * Gives 0 for a null name, which fits equals treating two null names as equal.
         */
        private int hashCode(Object object) {
            return object == null ? 0 : object.hashCode();
        }

	}
}
