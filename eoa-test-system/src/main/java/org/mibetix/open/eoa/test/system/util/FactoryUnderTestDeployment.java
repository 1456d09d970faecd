/*
 * Deployment of the extension factory under test; it adds nothing to ExtensionFactoryDeployment
 * and only forwards the coordinates, file and dependencies to its constructor.
 */
package org.mibetix.open.eoa.test.system.util;

import java.io.File;

import org.mibetix.specification.eoa.ext.ExtensionFactoryDependencies;
import org.mibetix.specification.eoa.ext.ExtensionFactoryDeployment;

public class FactoryUnderTestDeployment
        extends ExtensionFactoryDeployment {

        public FactoryUnderTestDeployment (String organizationID, String artifactID, String version, String extension, File file, ExtensionFactoryDependencies deploymentDependencies) {
            super(organizationID, artifactID, version, extension, file, deploymentDependencies);
        }

}
