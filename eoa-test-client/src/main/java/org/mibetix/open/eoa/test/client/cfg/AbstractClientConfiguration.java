package org.mibetix.open.eoa.test.client.cfg;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;

/**
 * Base for client configurations. Holds the one Axis2 ConfigurationContext that client tests
 * share, made from Axis2's default configuration the first time it is asked for.
 */
public abstract class AbstractClientConfiguration implements ClientConfiguration {

    private static ConfigurationContext configurationContext;

    public static synchronized ConfigurationContext getConfigurationContext() throws Exception {

        if (configurationContext == null) {
            configurationContext = ConfigurationContextFactory
                    .createConfigurationContextFromFileSystem(null, null);
        }
        return configurationContext;
    }
}
