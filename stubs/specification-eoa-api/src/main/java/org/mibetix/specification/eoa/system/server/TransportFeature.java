/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.system.server;

import org.mibetix.specification.eoa.ext.ExtensionFactory;

/** A feature that carries messages. */
public abstract class TransportFeature extends Feature {
	protected TransportFeature(ExtensionFactory factory, Provider provider) {
		super(factory, provider);
	}
}
