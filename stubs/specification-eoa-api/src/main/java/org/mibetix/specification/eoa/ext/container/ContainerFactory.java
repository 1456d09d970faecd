/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.container;

import javax.xml.transform.dom.DOMSource;

import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.system.container.Container;

/** Builds the container. */
public abstract class ContainerFactory extends ExtensionFactory {
	/** Builds the container from its configuration. */
	public abstract Container createContainer(DOMSource config) throws ContainerException;
}
