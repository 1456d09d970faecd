/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa;

import java.io.File;

/** An artifact the system depends on; ref "org/artifact/version/extension", versionless ref "org/artifact/extension". */
public interface Dependency {
	String getRef();

	String getVersionlessRef();

	String getOrganizationID();

	String getArtifactID();

	String getVersion();

	/** The packaging: eoa-factory, eoa-feature, eoa-component, jar... */
	String getExtension();

	/** The artifact file or its expanded directory. */
	File getFile();
}
