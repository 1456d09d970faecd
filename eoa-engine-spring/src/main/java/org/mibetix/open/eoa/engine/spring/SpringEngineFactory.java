package org.mibetix.open.eoa.engine.spring;

import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.component.engine.rt.EngineReference;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.engine.EngineFactory;

/**
 * Engine factory of the Spring engine type. The runtime deploys it around its provider and asks it
 * for one SpringEngine per engine, handing in the provider from that engine's deployment.
 */
public final class SpringEngineFactory extends EngineFactory {

	/**
	 * What the factory's provider implements.
	 */
	public interface Provider extends ExtensionFactory.Provider {
	}

	@Override
	public String getExtensionType() {
		return SpringEngine.TYPE;
	}

	public SpringEngine createEngine(SpringEngine.Provider provider, RootComponent.ComponentName name,
			Map<QName, EngineReference> engineReferences, Set<String> requiredFeatures, File extensionEtcDir, File extensionVarDir) {
		return new SpringEngine(this, provider, name, engineReferences, requiredFeatures, extensionEtcDir, extensionVarDir);
	}

}
