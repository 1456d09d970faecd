/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.container;

import org.mibetix.specification.eoa.ext.ExtensionException;

public class ContainerException extends ExtensionException {
	private static final long serialVersionUID = 1L;
}
