/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.feature.db.server;

import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.system.server.Feature;

/** A database server. */
public class DBServerFeature extends Feature {
	public static final String TYPE = "http://mibetix.org/specification/eoa/ext/feature/db/server";

	/** What the feature's provider implements. */
	public interface Provider extends Feature.Provider {
	}

	public DBServerFeature(ExtensionFactory factory, Provider provider) {
		super(factory, provider);
	}
}
