/*
 * Deploys SpringEngineFactory through ExtensionFactoryManager with its own DeploymentClassLoader,
 * then creates SpringEngine instances over a stub provider. The provider records the thread
 * context class loader during each call. The tests compare that loader with the factory loader,
 * and afterwards the current loader with the caller loader set in deployFactory. This shows that
 * provider calls run under the factory loader and that the caller's loader is restored even when
 * the provider throws. restoreLoader puts back the loader saved before each test.
 */
package org.mibetix.open.eoa.engine.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mibetix.specification.eoa.DeploymentClassLoader;
import org.mibetix.specification.eoa.DeploymentException;
import org.mibetix.specification.eoa.application.spring.MyRole;
import org.mibetix.specification.eoa.application.spring.PartnerApplication;
import org.mibetix.specification.eoa.application.spring.PartnerOperation;
import org.mibetix.specification.eoa.component.RootComponent.ComponentName;
import org.mibetix.specification.eoa.component.engine.rt.EndpointReference;
import org.mibetix.specification.eoa.component.engine.rt.EngineReference;
import org.mibetix.specification.eoa.component.engine.rt.ServiceReference;
import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.ExtensionFactoryContext;
import org.mibetix.specification.eoa.ext.ExtensionFactoryDeployment;
import org.mibetix.specification.eoa.ext.ExtensionFactoryManager;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The runtime's part: deploys the factory, creates an engine and hands it its roles. */
public class SpringEngineTest {

    /** The engine's provider: answers from a Spring context, noting the context loader of each call. */
    static class EngineProvider implements SpringEngine.Provider {
        /**
         * Loaded from engine.xml on the test classpath, and engine.getBean("greeting") is answered
         * from it.
         */
        final ApplicationContext context = new ClassPathXmlApplicationContext("engine.xml");
        final PartnerApplication partner = new PartnerApplication() {};
        /**
         * Context class loader seen at the latest provider call.
         */
        ClassLoader seen;
        /**
         * When set, every answered call throws it after recording the loader.
         */
        RuntimeException failure;

        public void spi_setConsumer(Extension consumer) {}
        /**
         * Only the PARTNER name gets the partner, and any other name gets null.
         */
        public PartnerApplication spi_getPartner(QName engineName) { return answer(PARTNER.equals(engineName) ? partner : null); }
        public PartnerOperation spi_createOperation(ServiceReference r, QName op) { return null; }
        public PartnerOperation spi_createOperation(ServiceReference r, String endpoint, QName op) { return null; }
        public ApplicationContext spi_getApplicationContext() { return answer(context); }

        private <T> T answer(T value) {
            // The loader is recorded before the throw, so a failing call still shows which loader
            // it ran under.
            seen = Thread.currentThread().getContextClassLoader();
            if (failure != null) throw failure;
            return value;
        }
    }

    static class Role implements MyRole {
        public Iterator<EndpointReference> getEndpointReferences() { return Collections.emptyIterator(); }
        public String getRoleName() { return "seller"; }
        public boolean isMyService() { return true; }
    }

    static final ComponentName NAME = new ComponentName("urn:shop", "engine");
    static final QName PARTNER = new QName("urn:shop", "bank");

    /**
     * The loader the factory is deployed with, and the one provider calls are expected to run
     * under.
     */
    final DeploymentClassLoader factoryLoader = new DeploymentClassLoader(new URL[0], getClass().getClassLoader());
    /**
     * A separate loader made current as the caller's, and every engine call must leave it current.
     */
    final ClassLoader callerLoader = new URLClassLoader(new URL[0], getClass().getClassLoader());
    final EngineProvider provider = new EngineProvider();
    ClassLoader saved;
    SpringEngineFactory factory;

    @Before
    public void deployFactory() throws DeploymentException {
        // The thread's loader is saved for restoreLoader before callerLoader replaces it, so no
        // test leaves its loader behind.
        saved = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(callerLoader);
        final SpringEngineFactory.Provider factoryProvider = new SpringEngineFactory.Provider() {
            public String spi_getName() { return "spring"; }
            public String spi_getExtensionType() { return SpringEngine.TYPE; }
        };
        // deploy is overridden to register the anonymous provider, with target/classes as the
        // module's compiled classes.
        ExtensionFactoryDeployment deployment = new ExtensionFactoryDeployment("org.mibetix.open", "eoa-engine-spring",
                "1.0-SNAPSHOT", "jar", new File("target/classes"), null) {
            @Override
            public void deploy(ExtensionFactoryContext ctx) throws DeploymentException {
                deploy(ctx, factoryProvider);
            }
        };
        ExtensionFactoryManager manager = new ExtensionFactoryManager(null);
        // Deploying through the manager with factoryLoader is what the later loader assertions
        // rely on, and the factory is then looked up by engine type.
        manager.deploy(new ExtensionFactoryContext(deployment, factoryLoader));
        factory = (SpringEngineFactory) manager.getEngineFactory(SpringEngine.TYPE);
    }

    @After
    public void restoreLoader() {
        Thread.currentThread().setContextClassLoader(saved);
    }

    private SpringEngine createEngine(Set<String> features) {
        // Empty engine references and null etc and var directories are all these tests need.
        return factory.createEngine(provider, NAME, Collections.<QName, EngineReference>emptyMap(), features, null, null);
    }

    @Test
    public void engineAnswersFromItsProviderAndRoles() {
        Set<String> features = Collections.singleton("urn:feature:db");
        SpringEngine engine = createEngine(features);
        Role role = new Role();
        // The role is keyed by service name, yet getMyRole below finds it by its role name,
        // seller.
        engine.setServiceReferences(Collections.<QName, ServiceReference>singletonMap(new QName("urn:shop", "sales"), role));

        // getBean reaches the provider's context, so the provider saw the factory loader.
        assertEquals("hello", engine.getBean("greeting"));
        assertSame(factoryLoader, provider.seen);
        assertSame(provider.context, engine.getApplicationContext());
        // getPartner also runs under the factory loader.
        assertSame(provider.partner, engine.getPartner(PARTNER));
        assertSame(factoryLoader, provider.seen);
        assertSame(role, engine.getMyRole("seller"));
        // The required features come back as the same set instance that was passed in.
        assertSame(features, engine.getRequiredApplicationFeatures());
        assertSame(SpringEngine.TYPE, engine.getExtensionType());
        // After all calls the caller loader is current again.
        assertSame(callerLoader, Thread.currentThread().getContextClassLoader());
    }

    @Test
    public void callerLoaderComesBackWhenTheProviderThrows() {
        SpringEngine engine = createEngine(Collections.<String>emptySet());
        provider.failure = new IllegalStateException("provider down");

        // The provider's exception reaches the caller as the same instance.
        assertSame(provider.failure, assertThrows(IllegalStateException.class, () -> engine.getApplicationContext()));
        assertSame(factoryLoader, provider.seen);
        assertSame(callerLoader, Thread.currentThread().getContextClassLoader());
        // Clearing seen makes the next check prove that getPartner really reached the provider.
        provider.seen = null;
        assertThrows(IllegalStateException.class, () -> engine.getPartner(PARTNER));
        assertSame(factoryLoader, provider.seen);
        assertSame(callerLoader, Thread.currentThread().getContextClassLoader());
    }

    @Test
    public void nullRequiredFeaturesAreRefused() {
        // A null feature set is refused at creation with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> createEngine(null));
    }
}
