/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.application.default10;

import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.application.ApplicationFactory;

/** The default application factory. */
public class DefaultApplicationFactory extends ApplicationFactory {
	/** What the factory's provider implements. */
	public interface Provider extends ExtensionFactory.Provider {
	}
}
