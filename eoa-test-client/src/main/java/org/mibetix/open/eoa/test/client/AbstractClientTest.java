/*
 * Base JUnit test case. setUp resolves baseDir and resourcesDir from the basedir and
 * testClassesDirectory system properties and fetches the shared Axis2 ConfigurationContext from
 * AbstractClientConfiguration.
 */
package org.mibetix.open.eoa.test.client;

import java.io.File;

import junit.framework.TestCase;

import org.apache.axis2.context.ConfigurationContext;
import org.mibetix.open.eoa.test.client.cfg.AbstractClientConfiguration;

public abstract class AbstractClientTest extends TestCase {

    protected File baseDir;

    protected File resourcesDir;

    protected ConfigurationContext configurationContext;

    protected void setUp() throws Exception {

        // File(String) throws NullPointerException when basedir is unset.
        baseDir = new File(System.getProperty("basedir"));

        resourcesDir = new File(System.getProperty("testClassesDirectory"));

        configurationContext = AbstractClientConfiguration
                .getConfigurationContext();
    }

    protected void tearDown() throws Exception {
    }
}
