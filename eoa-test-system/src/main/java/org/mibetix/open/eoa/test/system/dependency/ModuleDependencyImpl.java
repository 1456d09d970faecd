package org.mibetix.open.eoa.test.system.dependency;

import org.mibetix.specification.eoa.ModuleDependency;
import org.w3c.dom.Document;

/**
 * A module dependency implementation.
 */
public final class ModuleDependencyImpl
        extends AbstractDependency
        implements ModuleDependency {

    /**
     * New instance.
     *
     * @param organizationID
     * @param artifactID
     * @param version
     * @param extension
     */
    public ModuleDependencyImpl(String organizationID, String artifactID, String version, String extension) {
        // All four coordinates are passed unchanged to AbstractDependency; this class keeps no
        // state of its own, so there is no descriptor document to return.
        super(organizationID, artifactID, version, extension);
    }

    /**
     * Get the descriptor.
     *
     * @return Document. Always null.
     */
    public Document getModuleDescriptor() {
        return null;
    }

}
