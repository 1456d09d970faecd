/*
 * Tests the unit-test base against a fake deployment. setUp writes a services file naming
 * UnderTest, sets the dut system properties and a deployment class loader, then calls the base
 * setUp, which builds the server from getSystemDependencies. That method adds every mock feature
 * plus the policy, WSDL and application factories, each around a Mock that records the call it
 * gets, the proxy it makes and the consumer handed to that proxy. The tests check each mock
 * against what the server and factories return. They also check that the base rejects dependencies
 * without the factory under test and that tearDown empties the server.
 */
package org.mibetix.open.eoa.test.system;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.mibetix.open.eoa.test.system.application.DefaultApplicationFactoryProvider;
import org.mibetix.open.eoa.test.system.dependency.FactoryDependencyImpl;
import org.mibetix.open.eoa.test.system.dependency.FeatureDependencyImpl;
import org.mibetix.open.eoa.test.system.feature.CredentialStoreFeatureFactoryProvider;
import org.mibetix.open.eoa.test.system.feature.DBServerFeatureFactoryProvider;
import org.mibetix.open.eoa.test.system.feature.HTTPTransportFeatureFactoryProvider;
import org.mibetix.open.eoa.test.system.feature.VMTransportFeatureFactoryProvider;
import org.mibetix.open.eoa.test.system.feature.WSAFeatureFactoryProvider;
import org.mibetix.open.eoa.test.system.feature.WSMexFeatureFactoryProvider;
import org.mibetix.open.eoa.test.system.feature.WSSEFeatureFactoryProvider;
import org.mibetix.open.eoa.test.system.policy.WSPolicyFactoryProvider;
import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.open.eoa.test.system.wsdl.WSDL20FactoryProvider;
import org.mibetix.specification.eoa.DeploymentClassLoader;
import org.mibetix.specification.eoa.FactoryDependency;
import org.mibetix.specification.eoa.SystemDependencies;
import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.application.default10.DefaultApplicationFactory;
import org.mibetix.specification.eoa.ext.feature.FeatureFactory;
import org.mibetix.specification.eoa.ext.feature.auth.cstore.CredentialStoreFeature;
import org.mibetix.specification.eoa.ext.feature.db.server.DBServerFeature;
import org.mibetix.specification.eoa.ext.feature.ws.addressing.soap.WSAFeature;
import org.mibetix.specification.eoa.ext.feature.ws.mex.WSMexFeature;
import org.mibetix.specification.eoa.ext.feature.ws.security.soap.WSSEFeature;
import org.mibetix.specification.eoa.ext.feature.ws.transport.http.HTTPTransportFeature;
import org.mibetix.specification.eoa.ext.feature.ws.transport.vm.VMTransportFeature;
import org.mibetix.specification.eoa.ext.idl.wsdl.wsdl20.WSDL20Factory;
import org.mibetix.specification.eoa.ext.policy.wsp15.WSPolicyFactory;
import org.mibetix.specification.eoa.system.server.Feature;
import org.xml.sax.EntityResolver;

/**
 * Runs AbstractUnitTest with the system properties eoa-maven-plugin's booter sets, a feature factory under test
 * (a credential store) and every mock factory provider of this module.
 */
public class MockFactoriesTest extends AbstractUnitTest {

	/** Makes a proxy of its type; keeps the call, the proxy and the extension the proxy is handed. */
	static class Mock implements MockExtensionProviderFactory {
		/**
		 * The interface the proxy implements besides Extension.Provider; its class loader also
		 * loads the proxy.
		 */
		final Class<?> type;
		/**
		 * The interface method and arguments of the last call; each later call overwrites them.
		 */
		Method method;
		Object[] args;
		Object made;
		/**
		 * Filled in when spi_setConsumer is called on the proxy.
		 */
		Object consumer;

		Mock(Class<?> type) {
			this.type = type;
		}

		public Extension.Provider createExtensionProvider(Method method, Object[] args) {
			this.method = method;
			this.args = args;
			// The handler answers only spi_setConsumer, storing its first argument; every other
			// proxy method returns null.
			made = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type, Extension.Provider.class },
					(proxy, m, a) -> "spi_setConsumer".equals(m.getName()) ? consumer = a[0] : null);
			return (Extension.Provider) made;
		}
	}

	/**
	 * UnderTest has only a no-argument constructor, so the mock it uses must be reachable
	 * statically; this one mock is shared by every instance of the test.
	 */
	static final Mock CSTORE = new Mock(CredentialStoreFeature.Provider.class);

	/** The factory under test, named in the deployment's services entry. */
	public static class UnderTest extends CredentialStoreFeatureFactoryProvider {
		public UnderTest() {
			super(CSTORE);
		}
	}

	/**
	 * Keyed by feature class in insertion order: setUp puts the credential store first and
	 * getSystemDependencies adds six more, hence the 7 the first test expects. A repeated
	 * getSystemDependencies call replaces the entries rather than adding to them.
	 */
	final Map<Class<? extends Feature>, Mock> features = new LinkedHashMap<Class<? extends Feature>, Mock>();
	final Mock policy = new Mock(org.mibetix.specification.eoa.ext.policy.wsp15.WSPolicyDocument.class);
	final Mock wsdl = new Mock(org.mibetix.specification.eoa.ext.idl.wsdl.wsdl20.WSDL20Document.class);
	/**
	 * Set only on the separate instance in testSetUpFailsWithoutTheFactoryUnderTest.
	 */
	boolean withoutUnderTest;

	@Override
	protected void setUp() throws Exception {
		// Resolved against the working directory; Files.write replaces any existing services file,
		// so repeated setUp calls leave UnderTest as its only entry.
		File base = new File("target/unit-test").getAbsoluteFile();
		File services = new File(base, "target/classes/EOA-INF/classes/META-INF/services/" + ExtensionFactory.Provider.class.getName());
		services.getParentFile().mkdirs();
		Files.write(services.toPath(), UnderTest.class.getName().getBytes("UTF-8"));
		Properties properties = System.getProperties();
		properties.setProperty("basedir", base.getPath());
		// These properties describe the deployment under test as an eoa-feature with group
		// org.example, artifact under-test and version 1.0.
		properties.setProperty("eoa.system.dut.groupid", "org.example");
		properties.setProperty("eoa.system.dut.artifactid", "under-test");
		properties.setProperty("eoa.system.dut.packaging", "eoa-feature");
		properties.setProperty("eoa.system.dut.version", "1.0");
		// Uses put rather than setProperty because the value is a class loader object, not a
		// string; it has no URLs of its own and delegates to the test's loader.
		properties.put("eoa.system.deployment.classloader", new DeploymentClassLoader(new URL[0], getClass().getClassLoader()));
		// The credential store mock belongs to the factory under test, so it is recorded here and
		// not through mock in getSystemDependencies.
		features.put(CredentialStoreFeature.class, CSTORE);
		// Called last, so the base setUp finds the services file and properties already in place.
		super.setUp();
	}

	/**
	 * Records each new mock under its feature class so the first test can check every feature; a
	 * second call for the same class replaces the earlier mock.
	 */
	private Mock mock(Class<? extends Feature> feature, Class<?> provider) {
		Mock mock = new Mock(provider);
		features.put(feature, mock);
		return mock;
	}

	@Override
	public SystemDependencies getSystemDependencies() {
		SystemDependencies sd = super.getSystemDependencies();
		// efds.get(0) is taken as the base's dependency for the factory under test, and the cast
		// below expects a FactoryDependencyImpl.
		List<FactoryDependency> efds = sd.getFactoryDependencies();
		// the DB server goes in as a feature dependency of the factory under test, deployed before it
		((FactoryDependencyImpl) efds.get(0)).getFeatureDependencies().add(new FeatureDependencyImpl("test", "db", true,
				new DBServerFeatureFactoryProvider(mock(DBServerFeature.class, DBServerFeature.Provider.class))));
		// Clearing drops the factory under test together with the DB feature just attached to it,
		// which makes the base reject the dependencies.
		if (withoutUnderTest) {
			efds.clear();
		}
		// Five required mock features follow, then three plain factories: policy and WSDL around
		// the recording mocks, and the application factory with a null mock factory.
		efds.add(new FeatureDependencyImpl("test", "wsa", true,
				new WSAFeatureFactoryProvider(mock(WSAFeature.class, WSAFeature.Provider.class))));
		efds.add(new FeatureDependencyImpl("test", "wsse", true,
				new WSSEFeatureFactoryProvider(mock(WSSEFeature.class, WSSEFeature.Provider.class))));
		efds.add(new FeatureDependencyImpl("test", "wsmex", true,
				new WSMexFeatureFactoryProvider(mock(WSMexFeature.class, WSMexFeature.Provider.class))));
		efds.add(new FeatureDependencyImpl("test", "http", true,
				new HTTPTransportFeatureFactoryProvider(mock(HTTPTransportFeature.class, HTTPTransportFeature.Provider.class))));
		efds.add(new FeatureDependencyImpl("test", "vm", true,
				new VMTransportFeatureFactoryProvider(mock(VMTransportFeature.class, VMTransportFeature.Provider.class))));
		efds.add(new FactoryDependencyImpl("test", "policy", new WSPolicyFactoryProvider(policy)));
		efds.add(new FactoryDependencyImpl("test", "wsdl", new WSDL20FactoryProvider(wsdl)));
		// The application factory is only checked for its type and is never asked to create
		// anything.
		efds.add(new FactoryDependencyImpl("test", "application", new DefaultApplicationFactoryProvider(null)));
		return sd;
	}

	public void testMockProvidersHandCreationToTheirMockFactories() throws Exception {
		assertEquals(7, features.size());
		// Every feature factory is expected to pass the no-argument spi_createFeature of
		// FeatureFactory.Provider as the method.
		Method createFeature = FeatureFactory.Provider.class.getMethod("spi_createFeature");
		for (Map.Entry<Class<? extends Feature>, Mock> entry : features.entrySet()) {
			Feature feature = getServer().getFeature(entry.getKey());
			assertNotNull(entry.getKey().getName(), feature);
			// The feature the server holds must be the extension the factory handed to the proxy's
			// spi_setConsumer.
			assertSame(feature, entry.getValue().consumer);
			assertEquals(createFeature, entry.getValue().method);
		}

		// The resolver and source are only markers: the mock records them, so the checks compare
		// identity.
		EntityResolver resolver = (publicId, systemId) -> null;
		Source source = new StreamSource();
		WSPolicyFactory policyFactory = (WSPolicyFactory) getPolicyFactory("http://www.w3.org/ns/ws-policy");
		Object document = policyFactory.readPolicy(resolver, source);
		// readPolicy must return the policy mock's proxy and pass its two arguments to the mock in
		// order.
		assertSame(policy.made, document);
		assertEquals("spi_readPolicy", policy.method.getName());
		assertSame(resolver, policy.args[0]);
		assertSame(source, policy.args[1]);

		WSDL20Factory wsdlFactory = (WSDL20Factory) getIDLFactory("http://www.w3.org/ns/wsdl");
		document = wsdlFactory.createDocument();
		assertSame(wsdl.made, document);
		// The no-argument and two-argument createDocument calls both reach the mock, told apart by
		// the parameter count of the recorded method; the second call keeps the source at index 1.
		assertEquals(0, wsdl.method.getParameterTypes().length);
		document = wsdlFactory.createDocument(null, source);
		assertSame(wsdl.made, document);
		assertEquals(2, wsdl.method.getParameterTypes().length);
		assertSame(source, wsdl.args[1]);

		assertTrue(getApplicationFactory("http://mibetix.org/specification/eoa/ext/application/default/1.0")
				instanceof DefaultApplicationFactory);
	}

	public void testSetUpFailsWithoutTheFactoryUnderTest() throws Exception {
		// A separate instance, set up by hand, so the withoutUnderTest flag does not affect this
		// instance's own setUp.
		MockFactoriesTest other = new MockFactoriesTest();
		other.withoutUnderTest = true;
		try {
			other.setUp();
			fail("set up without the factory under test");
		} catch (Exception e) {
			// Any exception type passes as long as its message matches.
			assertEquals("System dependencies must define 'factory under test' as a dependency", e.getMessage());
		}
	}

	public void testTearDownEmptiesTheServerForTheNextTest() throws Exception {
		// Torn down by hand and then set up again, so that JUnit's own tearDown afterwards still
		// finds a running server.
		tearDown();
		assertNull(getServer().getFeature(WSAFeature.class));
		assertNull(((ServerImpl) getServer()).getFeature(WSAFeature.TYPE));
		setUp();
		// After the new setUp, both lookups agree again; the second getSystemDependencies call has
		// replaced the mocks in features.
		assertSame(getServer().getFeature(WSAFeature.class), ((ServerImpl) getServer()).getFeature(WSAFeature.TYPE));
	}
}
