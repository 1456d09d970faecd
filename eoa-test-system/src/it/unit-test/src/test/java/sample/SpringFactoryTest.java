/*
 * Unit-tests the Spring engine factory deployed by this module together with two mock features, a
 * credential store and a DB server, which getSystemDependencies adds as required feature
 * dependencies. Each mock factory builds a provider whose spi_setConsumer stores the feature
 * extension it is handed in a field. The first test compares those fields with what the server
 * returns by class and by type. The second runs the JAAS LoginModuleImpl through a LoginContext
 * whose configuration names the store "users"; the callback handler passes a Login, which the
 * USERS store checks.
 */
package sample;

import java.util.Collections;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.mibetix.open.eoa.engine.spring.SpringEngine;
import org.mibetix.open.eoa.engine.spring.SpringEngineFactory;
import org.mibetix.open.eoa.ext.feature.auth.jaas.LoginModuleImpl;
import org.mibetix.open.eoa.test.system.AbstractUnitTest;
import org.mibetix.open.eoa.test.system.dependency.FeatureDependencyImpl;
import org.mibetix.open.eoa.test.system.feature.CredentialStoreFeatureFactoryProvider;
import org.mibetix.open.eoa.test.system.feature.DBServerFeatureFactoryProvider;
import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.SystemDependencies;
import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.feature.auth.cstore.CredentialStore;
import org.mibetix.specification.eoa.ext.feature.auth.cstore.CredentialStoreFeature;
import org.mibetix.specification.eoa.ext.feature.auth.jaas.LoginCallbackHandler;
import org.mibetix.specification.eoa.ext.feature.auth.jaas.LoginCredentials;
import org.mibetix.specification.eoa.ext.feature.db.server.DBServerFeature;

/**
 * Unit test of this deployment's factory, with a mock credential store and a mock DB server.
 */
public class SpringFactoryTest extends AbstractUnitTest {

	/** What a user supplies: a name and a password. */
	static class Login implements LoginCredentials {
		final String user;
		/**
		 * The password has no getter; USERS reads this field directly after casting the supplied
		 * credentials to Login.
		 */
		final String password;

		Login(String user, String password) {
			this.user = user;
			this.password = password;
		}

		public String getUser() {
			return user;
		}
	}

	/** The store "users": alice, password secret. */
	static final CredentialStore USERS = (host, realm, user) -> "alice".equals(user)
			? () -> supplied -> "secret".equals(((Login) supplied).password) : null;

	/**
	 * Set by the mock providers' spi_setConsumer when the server deploys each feature, then
	 * compared with the server's features in testFactoryUnderTestAndMockFeatures.
	 */
	Extension cstoreFeature;
	Extension dbFeature;

	/**
	 * Ignores the method and arguments and returns a fresh provider on each call;
	 * spi_getCredentialStore answers only the id "users" and gives null for any other id.
	 */
	final MockExtensionProviderFactory cstoreMocks = (method, args) -> new CredentialStoreFeature.Provider() {
		public void spi_setConsumer(Extension consumer) {
			cstoreFeature = consumer;
		}

		public CredentialStore spi_getCredentialStore(String id) {
			return "users".equals(id) ? USERS : null;
		}
	};

	/**
	 * The DB server provider does nothing except record the consumer it is handed.
	 */
	final MockExtensionProviderFactory dbMocks = (method, args) -> new DBServerFeature.Provider() {
		public void spi_setConsumer(Extension consumer) {
			dbFeature = consumer;
		}
	};

	@Override
	public SystemDependencies getSystemDependencies() {
		SystemDependencies sd = super.getSystemDependencies();
		// Both mocks go in with organization "test" and the eoa-feature packaging, so their
		// versionless refs are test/cstore/eoa-feature and test/db/eoa-feature; the first of these
		// is looked up again in the first test.
		sd.getFactoryDependencies().add(new FeatureDependencyImpl("test", "cstore", true,
				new CredentialStoreFeatureFactoryProvider(cstoreMocks)));
		sd.getFactoryDependencies().add(new FeatureDependencyImpl("test", "db", true,
				new DBServerFeatureFactoryProvider(dbMocks)));
		return sd;
	}

	public void testFactoryUnderTestAndMockFeatures() {
		// The factory under test is found by its versionless ref, and it must also be the engine
		// factory registered for SpringEngine.TYPE.
		ExtensionFactory factory = getExtensionFactory("org.mibetix.open.it/spring-factory/eoa-factory");
		assertTrue(factory instanceof SpringEngineFactory);
		assertSame(factory, getEngineFactory(SpringEngine.TYPE));

		CredentialStoreFeature cstore = getServer().getFeature(CredentialStoreFeature.class);
		// The server's feature must be the very extension handed to the mock provider, whether it
		// is reached by interface or, through ServerImpl, by type.
		assertSame(cstoreFeature, cstore);
		assertSame(cstore, ((ServerImpl) getServer()).getFeature(CredentialStoreFeature.TYPE));
		assertSame(USERS, cstore.getCredentialStore("users"));
		// The cstore feature factory found by ref must be the same object registered under its
		// feature type and the provider's NAME.
		assertSame(getExtensionFactory("test/cstore/eoa-feature"),
				getFeatureFactory(CredentialStoreFeature.TYPE, CredentialStoreFeatureFactoryProvider.NAME));

		DBServerFeature db = getServer().getFeature(DBServerFeature.class);
		assertSame(dbFeature, db);
		assertSame(db, ((ServerImpl) getServer()).getFeature(DBServerFeature.TYPE));
	}

	public void testLoginModuleLogsInAgainstTheMockCredentialStore() throws Exception {
		Configuration configuration = new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				// A single REQUIRED entry for LoginModuleImpl with the option cstore=users is
				// returned for any application name; login asks for "eoa".
				return new AppConfigurationEntry[] { new AppConfigurationEntry(LoginModuleImpl.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Collections.singletonMap("cstore", "users")) };
			}
		};
		Subject subject = new Subject();
		// alice with the password secret passes: USERS returns an entry for alice, and that
		// entry's check compares the password with "secret".
		login(subject, configuration, new Login("alice", "secret")).login();
		assertEquals("alice", subject.getPrincipals().iterator().next().getName());
		try {
			// The same user with a wrong password fails the store's check, so login must throw
			// LoginException; a fresh Subject keeps alice's principals out of this attempt.
			login(new Subject(), configuration, new Login("alice", "wrong")).login();
			fail("logged in with a wrong password");
		} catch (LoginException expected) {
		}
	}

	private LoginContext login(Subject subject, Configuration configuration, Login login) throws LoginException {
		// The handler assumes the first callback is a CredentialsCallback and hands it the given
		// Login; a callback of any other type would throw ClassCastException.
		return new LoginContext("eoa", subject,
				callbacks -> ((LoginCallbackHandler.CredentialsCallback) callbacks[0]).setCredentials(login), configuration);
	}
}
