/*
 * Starts an HTTPCallbackServer on a free port before each test and shuts it down after. Tests post
 * raw SOAP through HttpURLConnection with a messageID query parameter, then wait on the matching
 * HTTPCallback. They show that SOAP 1.1 and 1.2 envelopes arrive with their HTTP headers, that an
 * unknown content type gives the callback an exception, that unmatched IDs are answered with 200
 * and ignored, and that shutdown closes the listener. freePort and await are also used by
 * ClientTestHarnessTest.
 */
package org.mibetix.open.eoa.test.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.http.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HTTPCallbackServerTest {

    static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";

    static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    private int port;

    private HTTPCallbackServer server;

    /**
     * Binding to port 0 lets the system choose a free port; the socket is closed before returning
     * so the server can bind that port.
     */
    static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        s.close();
        return s.getLocalPort();
    }

    static void await(HTTPCallback callback) throws InterruptedException {
        // Holding the callback's monitor means onComplete, which is synchronized and calls
        // notifyAll, cannot fire between the isComplete check and wait, so no wake-up is lost.
        synchronized (callback) {
            long end = System.currentTimeMillis() + 10000;
            // Waits at most about ten seconds, rechecking each second; a callback completed after
            // 300 ms is woken by notifyAll rather than by the timeout.
            while (!callback.isComplete() && System.currentTimeMillis() < end) {
                callback.wait(1000);
            }
        }
        assertTrue("callback completed", callback.isComplete());
    }

    private int post(String query, String contentType, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/" + query)
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        // This SOAPAction value is what the first test expects to find among the callback's
        // headers.
        c.setRequestProperty("SOAPAction", "urn:act");
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return c.getResponseCode();
    }

    /**
     * Builds a minimal envelope whose version is chosen only by the namespace passed in.
     */
    private static String envelope(String ns, String payload) {
        return "<s:Envelope xmlns:s='" + ns + "'><s:Body>" + payload + "</s:Body></s:Envelope>";
    }

    @Before
    public void start() throws IOException {
        port = freePort();
        server = new HTTPCallbackServer(port, 2000);
        server.start();
    }

    @After
    public void stop() {
        server.shutdown();
    }

    @Test
    public void deliversSoap11AndSoap12EnvelopesWithHeaders() throws Exception {
        HTTPCallback one = new HTTPCallback("m1");
        HTTPCallback two = new HTTPCallback("m2");
        server.registerCallback(one);
        server.registerCallback(two);

        assertEquals(200, post("?messageID=m1", "text/xml; charset=utf-8",
                envelope(SOAP11, "<p:a xmlns:p='urn:p'>one</p:a>")));
        assertEquals(200, post("?messageID=m2", "application/soap+xml",
                envelope(SOAP12, "<p:b xmlns:p='urn:p'>two</p:b>")));
        // The callback may complete after the HTTP reply, so the test waits before reading it.
        await(one);
        await(two);

        SOAPEnvelope e1 = one.getResponse();
        assertEquals(SOAP11, e1.getNamespace().getNamespaceURI());
        assertEquals("one", e1.getBody().getFirstElement().getText());
        // Headers are looked up by the names the client sent, with values unchanged.
        assertEquals("text/xml; charset=utf-8", one.getHttpHeaders().get("Content-Type"));
        assertEquals("urn:act", one.getHttpHeaders().get("SOAPAction"));
        assertNull(one.getException());

        SOAPEnvelope e2 = two.getResponse();
        assertEquals(SOAP12, e2.getNamespace().getNamespaceURI());
        assertEquals("b", e2.getBody().getFirstElement().getLocalName());
        assertEquals("application/soap+xml", two.getHttpHeaders().get("Content-Type"));
    }

    @Test
    public void unknownMediaTypeGivesTheCallbackAnException() throws Exception {
        HTTPCallback callback = new HTTPCallback("m3");
        server.registerCallback(callback);
        // text/plain is not a SOAP media type; the return code is not checked, only that the
        // callback completes with an HttpException and no envelope.
        post("?messageID=m3", "text/plain", envelope(SOAP11, ""));
        await(callback);
        assertTrue(callback.getException() instanceof HttpException);
        assertNull(callback.getResponse());
    }

    @Test
    public void ignoresUnregisteredOrMissingMessageID() throws Exception {
        HTTPCallback callback = new HTTPCallback("m4");
        server.registerCallback(callback);
        // Both a foreign ID and a missing ID still get status 200.
        assertEquals(200, post("?messageID=other", "text/xml", envelope(SOAP11, "")));
        assertEquals(200, post("", "text/xml", envelope(SOAP11, "")));
        // Neither request reached the callback, so it is still waiting.
        assertFalse(callback.isComplete());
        // still registered: the first request for its own ID reaches it
        post("?messageID=m4", "text/xml", envelope(SOAP11, ""));
        await(callback);
        assertTrue(callback.getResponse().getBody() != null);
    }

    @Test
    public void shutdownStopsTheListener() throws Exception {
        // After shutdown nothing listens on the port; @After calls shutdown again, so a second
        // call must not fail.
        server.shutdown();
        assertThrows(ConnectException.class, () -> post("", "text/xml", envelope(SOAP11, "")));
    }
}
