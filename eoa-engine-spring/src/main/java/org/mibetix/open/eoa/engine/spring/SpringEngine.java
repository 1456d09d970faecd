/*
 * Runs an engine whose work is handed to a pluggable Provider, typically backed by a Spring
 * ApplicationContext. Each call that reaches the provider's spi_ methods first sets the thread's
 * context class loader to the factory's class loader and restores the previous one in a finally
 * block, so the caller's loader comes back even when the provider throws. The engine's own
 * reference is built as a SpringEngineReference, and roles are looked up through it by this
 * engine's name.
 */
package org.mibetix.open.eoa.engine.spring;

import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.mibetix.specification.eoa.application.spring.MyApplication;
import org.mibetix.specification.eoa.application.spring.MyRole;
import org.mibetix.specification.eoa.application.spring.PartnerApplication;
import org.mibetix.specification.eoa.application.spring.PartnerOperation;
import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.component.engine.rt.EngineRT;
import org.mibetix.specification.eoa.component.engine.rt.EngineReference;
import org.mibetix.specification.eoa.component.engine.rt.ServiceReference;
import org.springframework.context.ApplicationContext;

public final class SpringEngine extends EngineRT implements MyApplication {
	public static final String TYPE = "http://mibetix.org/open/eoa/engine/spring/1.0";
	public static final String PROVIDER_SCHEMA_LOCATION = "classpath:///schema/http.mibetix.org.open.eoa.engine.spring.1.0.xsd";
	
	/**
	 * Service provider contract that the engine casts its inherited provider to; every method here
	 * is invoked only while the factory class loader is the thread's context loader.
	 */
	public interface Provider extends EngineRT.Provider {
		public PartnerApplication spi_getPartner(QName engineName);
		public PartnerOperation spi_createOperation(ServiceReference serviceReference, QName serviceOperationName);
		public PartnerOperation spi_createOperation(ServiceReference serviceReference, String endpointName, QName serviceOperationName);
		
		public ApplicationContext spi_getApplicationContext();
		
	}

	/**
	 * Set once in the constructor and guaranteed non-null; the same set instance is handed out
	 * unchanged.
	 */
	private Set<String> requiredFeatures;
	

	public SpringEngine(SpringEngineFactory factory, SpringEngine.Provider provider,
			RootComponent.ComponentName name, Map<QName, EngineReference> engineReferences, Set<String> requiredFeatures, File extensionEtcDir, File extensionVarDir) {
		super(factory, provider, name, engineReferences, extensionEtcDir, extensionVarDir);
		// Rejecting null here means getRequiredApplicationFeatures never returns null.
		if (requiredFeatures == null) {
			throw new IllegalArgumentException("required features null");
		}
		this.requiredFeatures = requiredFeatures;
	}
	
	@Override
	public Set<String> getRequiredApplicationFeatures() {
		return requiredFeatures;
	}

	@Override
	public PartnerApplication getPartner(QName engineName) {
		// Swapping the context class loader lets provider code that resolves classes through it
		// see the factory's classes instead of the caller's.
		Thread thread = Thread.currentThread();
		ClassLoader cl = thread.getContextClassLoader();
		try {
			thread.setContextClassLoader(factory.getFactoryContext().getClassLoader());
			return ((Provider) provider).spi_getPartner(engineName);
		} finally {
			thread.setContextClassLoader(cl);
		}
	}

	/**
	 * Package-private, so only code in this package can create operations; it uses the same loader
	 * swap as getPartner.
	 */
	PartnerOperation createOperation(ServiceReference serviceReference, QName serviceOperationName) {
		Thread thread = Thread.currentThread();
		ClassLoader cl = thread.getContextClassLoader();
		try {
			thread.setContextClassLoader(factory.getFactoryContext().getClassLoader());
			return ((Provider) provider).spi_createOperation(serviceReference, serviceOperationName);
		} finally {
			thread.setContextClassLoader(cl);
		}
	}



	@Override
	protected EngineReference createMyEngineReference(
			Map<QName, ServiceReference> serviceReferences) {
		// Wraps this engine's component name and the given service references in the engine
		// reference that describes the engine itself.
		return new SpringEngineReference(componentName, serviceReferences, true);
	}
	
	PartnerOperation createOperation(ServiceReference serviceReference, String endpointName, QName serviceOperationName) {
		Thread thread = Thread.currentThread();
		ClassLoader cl = thread.getContextClassLoader();
		try {
			thread.setContextClassLoader(factory.getFactoryContext().getClassLoader());
			return ((Provider) provider).spi_createOperation(serviceReference, endpointName, serviceOperationName);
		} finally {
			thread.setContextClassLoader(cl);
		}
	}
	
	/**
	 * Only fetching the context runs under the factory loader; the getBean lookup itself runs
	 * after the caller's loader is restored.
	 */
	public Object getBean(String name) {
		return getApplicationContext().getBean(name);
	}

	@Override
	public MyRole getMyRole(String roleName) {
		// Finds this engine's own reference by its name and casts the named service reference, so
		// a reference that is not a MyRole fails with ClassCastException.
		return (MyRole) getEngineReference(getName()).getServiceReference(roleName);
	}

	@Override
	public ApplicationContext getApplicationContext() {
		Thread thread = Thread.currentThread();
		ClassLoader cl = thread.getContextClassLoader();
		try {
			thread.setContextClassLoader(factory.getFactoryContext().getClassLoader());
			return ((Provider) provider).spi_getApplicationContext();
		} finally {
			thread.setContextClassLoader(cl);
		}
	}



}
