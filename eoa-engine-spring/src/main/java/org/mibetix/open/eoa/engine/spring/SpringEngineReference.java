package org.mibetix.open.eoa.engine.spring;

import java.util.Map;

import javax.xml.namespace.QName;

import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.component.engine.rt.EngineReference;
import org.mibetix.specification.eoa.component.engine.rt.ServiceReference;

/**
 * A Spring engine's own engine reference. Its service references are the roles the engine plays,
 * each a MyRole.
 */
public final class SpringEngineReference extends EngineReference {

	public SpringEngineReference(RootComponent.ComponentName name, Map<QName, ServiceReference> serviceReferences,
			boolean myReference) {
		super(serviceReferences);
	}

}
