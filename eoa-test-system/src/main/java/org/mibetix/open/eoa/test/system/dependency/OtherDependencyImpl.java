/*
 * Represents a dependency with any extension the caller chooses, whose module descriptor is always
 * absent.
 */
package org.mibetix.open.eoa.test.system.dependency;

import org.mibetix.specification.eoa.OtherDependency;
import org.w3c.dom.Document;

/**
 * This doesnt do anything other than implement the appropriate interfaces.
 */
public final class OtherDependencyImpl
    extends AbstractDependency
    implements OtherDependency {

    public OtherDependencyImpl(String organizationID,
                               String artifactID,
                               String version,
                               String extension) {
        super(organizationID,
              artifactID,
              version,
              extension);
    }

    /**
     * Always returns null, so code that reads the descriptor must handle a missing document.
     */
    public Document getModuleDescriptor() {
        return null;
    }
}
