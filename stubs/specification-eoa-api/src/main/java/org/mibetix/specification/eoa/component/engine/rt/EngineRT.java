/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.engine.rt;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.mibetix.specification.eoa.ApplicationClassLoader;
import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.engine.EngineFactory;

/** The runtime of an engine component. */
public abstract class EngineRT extends Extension {
	/** What an engine's provider implements. */
	public interface Provider extends Extension.Provider {
	}

	protected RootComponent.ComponentName componentName;
	protected Map<QName, EngineReference> engineReferences;
	private volatile EngineReference myEngineReference;
	private ApplicationClassLoader applicationClassLoader;

	protected EngineRT(EngineFactory factory, Provider provider, RootComponent.ComponentName name,
			Map<QName, EngineReference> engineReferences, File extensionEtcDir, File extensionVarDir) {
		super(factory, provider, extensionEtcDir, extensionVarDir);
		this.componentName = name;
		this.engineReferences = engineReferences;
	}

	/** Builds the engine's own ("my") reference from its service references. */
	protected abstract EngineReference createMyEngineReference(Map<QName, ServiceReference> serviceReferences);

	public abstract Set<String> getRequiredApplicationFeatures();

	/** The runtime hands the engine its own service references once they are deployed. */
	public void setServiceReferences(Map<QName, ServiceReference> serviceReferences) {
		myEngineReference = createMyEngineReference(serviceReferences);
	}

	public RootComponent.ComponentName getName() {
		return componentName;
	}

	/** The engine's own reference for its own name, else the partner engine's; null if unknown. */
	public EngineReference getEngineReference(QName engineName) {
		if (engineName.equals(componentName)) {
			return myEngineReference;
		}
		return engineReferences == null ? null : engineReferences.get(engineName);
	}

	/** Loads the application's classes through the class loader of the engine factory's deployment. */
	public synchronized ApplicationClassLoader getApplicationClassLoader() {
		if (applicationClassLoader == null) {
			ClassLoader parent = factory != null && factory.getFactoryContext() != null
				? factory.getFactoryContext().getClassLoader() : getClass().getClassLoader();
			applicationClassLoader = new ApplicationClassLoader(new URL[0], parent);
		}
		return applicationClassLoader;
	}
}
