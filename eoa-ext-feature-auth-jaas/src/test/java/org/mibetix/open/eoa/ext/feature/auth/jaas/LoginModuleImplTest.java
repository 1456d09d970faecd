/*
 * Tests LoginModuleImpl through a JAAS LoginContext built from /jaas.conf under the entry eoa, and
 * directly through its initialize, login, commit, abort and logout calls. Class setup builds a
 * fake runtime: a system context whose server hands out a credential store feature. That feature's
 * provider answers only the store id users, and the store knows alice in realm default and bob in
 * realm intranet, for host myhost only. Most tests start the subject with another module's
 * principal and credential, so they can check that the module adds and removes only its own.
 */
package org.mibetix.open.eoa.ext.feature.auth.jaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.security.Principal;
import java.security.URIParameter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.feature.auth.HostInfo;
import org.mibetix.specification.eoa.ext.feature.auth.cstore.CredentialStore;
import org.mibetix.specification.eoa.ext.feature.auth.cstore.CredentialStoreFeature;
import org.mibetix.specification.eoa.ext.feature.auth.cstore.Password;
import org.mibetix.specification.eoa.ext.feature.auth.jaas.LoginCallbackHandler.CredentialsCallback;
import org.mibetix.specification.eoa.ext.feature.auth.jaas.LoginCredentials;
import org.mibetix.specification.eoa.ext.feature.http.server.HTTPAuthenticationResponse;
import org.mibetix.specification.eoa.system.ManagementContext;
import org.mibetix.specification.eoa.system.SystemContext;
import org.mibetix.specification.eoa.system.server.Feature;
import org.mibetix.specification.eoa.system.server.Server;

public class LoginModuleImplTest {

    /** What a user supplies. */
    static class Login implements LoginCredentials {
        /**
         * Keeps the password next to the user; Stored.check reads it from here, so only Login
         * instances can match.
         */
        final String user, password;
        Login(String user, String password) { this.user = user; this.password = password; }
        public String getUser() { return user; }
    }

    /**
     * Going by the expected results below, plain logins are checked against realm default and HTTP
     * logins against the realm they carry.
     */
    static class HTTPLogin extends Login implements HTTPAuthenticationResponse {
        final String realm;
        HTTPLogin(String realm, String user, String password) { super(user, password); this.realm = realm; }
        public String getRealm() { return realm; }
    }

    /** A stored password; it matches credentials carrying the same text. */
    static class Stored implements Password {
        final String text;
        Stored(String text) { this.text = text; }
        public boolean check(LoginCredentials supplied) { return supplied instanceof Login && text.equals(((Login) supplied).password); }
    }

    /** The store "users", by realm/user, for the host the module asks about. */
    static final Map<String, Password> USERS = new HashMap<>();

    /** The runtime: a system whose server has a credential store feature. */
    @BeforeClass
    public static void startSystem() {
        // Keys are realm/user; after a login the subject's private credentials are expected to
        // hold the Password stored here.
        USERS.put("default/alice", new Stored("secret"));
        USERS.put("intranet/bob", new Stored("hunter2"));
        // For a known realm/user asked about on myhost, the store returns a lambda that fetches
        // the stored Password; any other host or key gets null.
        final CredentialStore store = (HostInfo host, String realm, String user) ->
                host.equals(new HostInfo("myhost")) && USERS.containsKey(realm + "/" + user) ? () -> USERS.get(realm + "/" + user) : null;
        // The provider returns the test store for id users and null for any other id, which
        // initializeNeedsAKnownStore relies on.
        final Feature feature = new CredentialStoreFeature(null, new CredentialStoreFeature.Provider() {
            public void spi_setConsumer(Extension consumer) {}
            public CredentialStore spi_getCredentialStore(String id) { return "users".equals(id) ? store : null; }
        });
        // getFeature returns the credential store feature for any type it is an instance of, and
        // null otherwise.
        final Server server = new Server(null, null, null, null) {
            public void init(Set<ManagementContext> managementContexts) {}
            public void destroy() {}
            public <T extends Feature> T getFeature(Class<T> type) { return type.isInstance(feature) ? type.cast(feature) : null; }
        };
        // The log answers false to every boolean method, such as level checks, and null to the
        // rest.
        final Object log = Proxy.newProxyInstance(LoginModuleImplTest.class.getClassLoader(),
                new Class<?>[] { org.mibetix.specification.eoa.system.System.Log.class },
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        final Object system = Proxy.newProxyInstance(LoginModuleImplTest.class.getClassLoader(),
                new Class<?>[] { org.mibetix.specification.eoa.system.System.class },
                (proxy, method, args) -> "getServer".equals(method.getName()) ? server : "getLog".equals(method.getName()) ? log : null);
        new SystemContext() {
            public org.mibetix.specification.eoa.system.System getSystem() { return (org.mibetix.specification.eoa.system.System) system; }
        };
    }

    /**
     * Handles only the first callback and casts it to CredentialsCallback; a callback of another
     * type would throw ClassCastException.
     */
    static CallbackHandler answering(LoginCredentials credentials) {
        return callbacks -> ((CredentialsCallback) callbacks[0]).setCredentials(credentials);
    }

    /** A subject holding what another login module put there. */
    static Subject otherModulesSubject() {
        Subject subject = new Subject();
        subject.getPrincipals().add(() -> "other");
        subject.getPrivateCredentials().add("token");
        return subject;
    }

    static Set<String> names(Subject subject) {
        Set<String> names = new HashSet<>();
        for (Principal p : subject.getPrincipals()) names.add(p.getName());
        return names;
    }

    /**
     * Reads the JAAS configuration from the test resource on each call; the handler supplies the
     * given credentials.
     */
    static LoginContext context(Subject subject, LoginCredentials credentials) throws Exception {
        Configuration config = Configuration.getInstance("JavaLoginConfig",
                new URIParameter(LoginModuleImplTest.class.getResource("/jaas.conf").toURI()));
        return new LoginContext("eoa", subject, answering(credentials), config);
    }

    /**
     * Initializes a module directly, with an empty shared-state map and the option cstore=users,
     * so tests can drive each phase themselves.
     */
    static LoginModuleImpl module(Subject subject, CallbackHandler handler) {
        LoginModuleImpl module = new LoginModuleImpl();
        module.initialize(subject, handler, new HashMap<String, Object>(), Collections.singletonMap("cstore", "users"));
        return module;
    }

    @Test
    public void rightPasswordLogsInAndLogoutTakesOutOnlyWhatCommitAdded() throws Exception {
        // Covers both lookups: a plain login for default/alice and an HTTP login for intranet/bob.
        for (Login login : Arrays.asList(new Login("alice", "secret"), new HTTPLogin("intranet", "bob", "hunter2"))) {
            Subject subject = otherModulesSubject();
            LoginContext context = context(subject, login);
            context.login();
            assertEquals(new HashSet<>(Arrays.asList("other", login.user)), names(subject));
            // After login the private credentials hold the other module's token plus the user's
            // stored Password, found under default/ or intranet/ depending on the login type.
            assertEquals(new HashSet<>(Arrays.asList("token", USERS.get((login instanceof HTTPLogin ? "intranet/" : "default/") + login.user))),
                    subject.getPrivateCredentials());
            // Logout must take out only the principal and credential that commit added.
            context.logout();
            assertEquals(Collections.singleton("other"), names(subject));
            assertEquals(Collections.singleton("token"), subject.getPrivateCredentials());
        }
    }

    @Test
    public void wrongPasswordUnknownUserOrRealmFailAndAddNothing() throws Exception {
        // A wrong password, an unknown user, and a known user in the wrong realm (alice exists
        // only in default).
        for (Login login : Arrays.asList(new Login("alice", "guess"), new Login("mallory", "secret"),
                new HTTPLogin("intranet", "alice", "secret"))) {
            Subject subject = otherModulesSubject();
            // The failed login must leave the other module's principal and token as the only
            // contents.
            assertThrows(LoginException.class, context(subject, login)::login);
            assertEquals(Collections.singleton("other"), names(subject));
            assertEquals(Collections.singleton("token"), subject.getPrivateCredentials());
        }
    }

    @Test
    public void initializeNeedsAKnownStore() {
        LoginModuleImpl module = new LoginModuleImpl();
        Map<String, ?> none = Collections.emptyMap();
        // Options that are null, options without cstore, and a cstore id the provider does not
        // know all throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> module.initialize(new Subject(), null, none, null));
        assertThrows(IllegalStateException.class, () -> module.initialize(new Subject(), null, none, none));
        assertThrows(IllegalStateException.class,
                () -> module.initialize(new Subject(), null, none, Collections.singletonMap("cstore", "nobody")));
    }

    @Test
    public void loginWithoutHandlerOrCredentialsThrows() {
        // With no handler, or with a handler that supplies null credentials, login throws instead
        // of returning.
        assertThrows(LoginException.class, module(new Subject(), null)::login);
        assertThrows(LoginException.class, module(new Subject(), answering(null))::login);
    }

    @Test
    public void abortAfterFailedOrUncommittedLoginLeavesSubjectAlone() throws Exception {
        // Each login here is run without commit, so the subject is never filled.
        for (Login login : Arrays.asList(new Login("alice", "guess"), new Login("alice", "secret"))) {
            Subject subject = new Subject();
            LoginModuleImpl module = module(subject, answering(login));
            // Called directly, login returns false for the wrong password rather than throwing,
            // and true for the right one.
            assertEquals(login.password.equals("secret"), module.login());
            // With no commit there is nothing to undo, so abort returns false; logout still
            // returns true.
            assertFalse(module.abort());
            assertTrue(module.logout());
            assertTrue(subject.getPrincipals().isEmpty());
            assertTrue(subject.getPrivateCredentials().isEmpty());
        }
    }

    @Test
    public void abortAfterCommitTakesOutOnlyWhatCommitAdded() throws Exception {
        // After a successful commit, abort returns true and removes only what commit added; logout
        // afterwards still returns true.
        Subject subject = otherModulesSubject();
        LoginModuleImpl module = module(subject, answering(new Login("alice", "secret")));
        assertTrue(module.login());
        assertTrue(module.commit());
        assertTrue(module.abort());
        assertEquals(Collections.singleton("other"), names(subject));
        assertEquals(Collections.singleton("token"), subject.getPrivateCredentials());
        assertTrue(module.logout());
    }
}
