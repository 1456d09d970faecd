/*
 * A FactoryDependencyImpl with the eoa-feature packaging and a required flag; through the
 * inherited list it can carry feature dependencies of its own.
 */
package org.mibetix.open.eoa.test.system.dependency;

import org.mibetix.specification.eoa.FeatureDependency;
import org.mibetix.specification.eoa.ext.ExtensionFactory;

/**
 * Feature factory dependency of a unit test, deployed around the given provider.
 */
public class FeatureDependencyImpl
    extends FactoryDependencyImpl
    implements FeatureDependency {

    public static final String EXTENSION = "eoa-feature";

    private boolean required;

    public FeatureDependencyImpl(String organizationID,
                                 String artifactID,
                                 boolean isRequired,
                                 ExtensionFactory.Provider provider) {
        // Passes EXTENSION explicitly, so for organization test and artifact db the versionless
        // ref is test/db/eoa-feature.
        super(organizationID,
              artifactID,
              EXTENSION,
              provider);
        this.required = isRequired;
    }

    public boolean isRequired() {
        return required;
    }
}
