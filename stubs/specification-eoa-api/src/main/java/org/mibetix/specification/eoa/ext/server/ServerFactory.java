/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.server;

import javax.xml.transform.dom.DOMSource;

import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.system.server.Server;

/** Builds the server. */
public abstract class ServerFactory extends ExtensionFactory {
	/** Builds the server from its configuration. */
	public abstract Server createServer(DOMSource config) throws ServerException;
}
