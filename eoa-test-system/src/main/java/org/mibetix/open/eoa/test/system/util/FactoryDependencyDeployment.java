/*
 * Deployment of an extension factory used as a dependency, built around a provider instance
 * supplied to the constructor. deploy records the provider's runtime class as the extension
 * factory. It then calls the superclass deploy with the context and that same provider instance.
 */
package org.mibetix.open.eoa.test.system.util;

import java.io.File;

import org.mibetix.specification.eoa.DeploymentException;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.ExtensionFactoryContext;
import org.mibetix.specification.eoa.ext.ExtensionFactoryDependencies;
import org.mibetix.specification.eoa.ext.ExtensionFactoryDeployment;

public class FactoryDependencyDeployment
        extends ExtensionFactoryDeployment {


    private ExtensionFactory.Provider provider;

    public FactoryDependencyDeployment (String organizationID, String artifactID, String version, String extension, File file, ExtensionFactoryDependencies deploymentDependencies, ExtensionFactory.Provider provider) {
            super(organizationID, artifactID, version, extension, file, deploymentDependencies);
            this.provider = provider;
    }

    public void deploy (ExtensionFactoryContext factoryContext) throws DeploymentException  {
        // The factory class comes from the provider's concrete class and is set before
        // super.deploy runs; a null provider throws NullPointerException here.
        setExtensionFactory(this.provider.getClass());
        super.deploy(factoryContext, provider);
    }
}
