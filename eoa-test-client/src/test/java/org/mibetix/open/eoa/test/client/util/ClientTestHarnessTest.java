/*
 * Checks that AbstractClientTest's setup fills baseDir, resourcesDir and configurationContext from
 * the basedir system property, that AbstractService works out the same directories plus
 * target/classes, and that the shared context can send SOAP over HTTP. The sending part reuses
 * HTTPCallbackServerTest's freePort and await helpers against a live HTTPCallbackServer.
 */
package org.mibetix.open.eoa.test.client.util;

import java.io.File;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMFactory;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.mibetix.open.eoa.test.client.AbstractClientTest;
import org.mibetix.open.eoa.test.client.cfg.AbstractClientConfiguration;

/**
 * A client test as users write one: basedir and testClassesDirectory are set by the build.
 */
public class ClientTestHarnessTest extends AbstractClientTest {

    public void testSetUpGivesDirectoriesAndAWorkingConfigurationContext() throws Exception {
        File base = new File(System.getProperty("basedir"));
        assertEquals(base, baseDir);
        assertEquals(new File(base, "target/test-classes"), resourcesDir);
        // assertSame shows the test gets the one lazily made context held by
        // AbstractClientConfiguration, not a copy.
        assertSame(AbstractClientConfiguration.getConfigurationContext(), configurationContext);

        AbstractService service = new AbstractService();
        assertEquals(baseDir, service.baseDir);
        assertEquals(resourcesDir, service.resourcesDir);
        assertEquals(new File(base, "target/classes"), service.classesDir);

        // the context sends a SOAP message over HTTP to a callback server
        int port = HTTPCallbackServerTest.freePort();
        HTTPCallbackServer server = new HTTPCallbackServer(port, 2000);
        server.start();
        try {
            HTTPCallback callback = new HTTPCallback("c1");
            server.registerCallback(callback);
            Options options = new Options();
            // The messageID query parameter is how the server finds the callback registered as
            // "c1".
            options.setTo(new EndpointReference("http://127.0.0.1:" + port + "/?messageID=c1"));
            ServiceClient client = new ServiceClient(configurationContext, null);
            client.setOptions(options);
            OMFactory f = OMAbstractFactory.getOMFactory();
            // fireAndForget sends one-way and returns without a reply, so await below blocks until
            // the server has delivered the envelope.
            client.fireAndForget(f.createOMElement("ping", f.createOMNamespace("urn:c", "c")));
            HTTPCallbackServerTest.await(callback);
            // The callback holds the envelope the server received, so its body starts with the
            // ping element sent above.
            assertEquals("ping", callback.getResponse().getBody().getFirstElement().getLocalName());
        }
        finally {
            // Shutting down in finally frees the port even when an assertion fails.
            server.shutdown();
        }
    }
}
