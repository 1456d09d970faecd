/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.connector;

import org.mibetix.specification.eoa.ext.ExtensionFactory;

/** Builds connectors. */
public abstract class ConnectorFactory extends ExtensionFactory {
}
