/*
 * Runs a small HTTP server that hands asynchronous SOAP replies to the HTTPCallback registered
 * under each reply's message ID. A non-daemon Listener thread accepts connections and serves each
 * one on a daemon thread running Worker, which routes every request to RequestHandlerImpl. The
 * handler takes messageID from the query and removes that callback from the shared map. It then
 * passes the parsed envelope and headers, or the failure, and calls onComplete. Callers register
 * callbacks, call start, and later call shutdown.
 */
package org.mibetix.open.eoa.test.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.impl.builder.StAXBuilder;
import org.apache.axiom.om.util.StAXUtils;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.impl.builder.StAXSOAPModelBuilder;
import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * HTTPCallbackServer wraps a ServerSocket allowing client-side tests to receive data during
 * onComplete
 */
public class HTTPCallbackServer {

    /**
     * Query key selecting the callback, e.g. ?messageID=42 selects the callback registered with ID
     * 42.
     */
    public static final String MESSAGE_ID = "messageID";

    // HTTP request listener
    private Listener listener;

    // Listener state
    private boolean shutdown = true;

    private HttpParams params;

    private HttpProcessor httpProcessor;

    private HttpResponseFactory responseFactory;

    private ConnectionReuseStrategy connectionReuseStrategy;

    /**
     * Entries are removed when their request arrives, so each registration is completed at most
     * once.
     */
    private Map<String, HTTPCallback> callbacks;

    /**
     * Constructor
     * 
     * @param port
     *            to bind to
     * @param readTimeout
     *            for socket
     * @throws IOException
     *             if an I/O error occurs in the ServerSocket
     */
    public HTTPCallbackServer(int port, int readTimeout) throws IOException {

        // Created unbound because ServerSocket only honors the reuse-address option when it is set
        // before bind.
        ServerSocket serverSocket = new ServerSocket();

        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));

        listener = new Listener(serverSocket);
        // Non-daemon, so the JVM keeps running until shutdown closes the socket and the listener
        // ends.
        listener.setDaemon(false);

        params = new BasicHttpParams();
        // SO_TIMEOUT applies to reads on each accepted connection; a client idle longer than
        // readTimeout milliseconds makes the worker's read fail and the connection closes.
        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout)
                .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8192)
                .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);

        connectionReuseStrategy = new DefaultConnectionReuseStrategy();

        responseFactory = new DefaultHttpResponseFactory();

        // Interceptors add the Connection, Server, Date and content-length headers to every
        // response.
        httpProcessor = new BasicHttpProcessor();
        ((BasicHttpProcessor)httpProcessor).addInterceptor(new ResponseConnControl());
        ((BasicHttpProcessor)httpProcessor).addInterceptor(new ResponseServer());
        ((BasicHttpProcessor)httpProcessor).addInterceptor(new ResponseDate());
        ((BasicHttpProcessor)httpProcessor).addInterceptor(new ResponseContent());

        callbacks = new HashMap<String, HTTPCallback>();
        // Tests register on their own thread while worker threads remove entries concurrently.
        callbacks = Collections.synchronizedMap(callbacks);
    }

    /**
     * Associate this callback instance with its message ID
     * 
     * @param callback
     *            to register
     */
    public void registerCallback(HTTPCallback callback) {

        // A later callback with the same message ID replaces the earlier one.
        callbacks.put(callback.getMessageID(), callback);
    }

    /**
     * Start the server
     */
    public synchronized void start() {

        // Repeated start calls are ignored while the server is running.
        if (shutdown) {

            listener.start();

            shutdown = false;
        }
    }

    /**
     * Stop the server
     */
    public synchronized void shutdown() {

        if (shutdown) {
            return;
        }

        // Closing the socket makes the blocked accept throw, ending the listener loop.
        listener.shutdown();

        // Waits on the listener's monitor until its run method sets shutdown and notifies;
        // interrupts are ignored, so this returns only after the listener has exited.
        synchronized (listener) {

            while (!shutdown) {
                try {
                    listener.wait();
                }
                catch (InterruptedException ignore) {
                }
            }
        }
    }

    class Listener extends Thread {

        private ServerSocket serverSocket;

        public Listener(ServerSocket serverSocket) {
            super("CallackServerListener");
            this.serverSocket = serverSocket;
        }

        public void run() {

            // SocketException from accept after the socket closes also ends the loop.
            while (!serverSocket.isClosed()) {

                try {

                    Socket socket = serverSocket.accept();

                    // One thread per connection keeps slow clients from blocking accept.
                    Thread t = new Thread(new Worker(socket), "CallbackServerWorker");

                    t.setDaemon(true);

                    t.start();
                }
                catch (SocketException se) {
                    break;
                }
                catch (IOException ie) {

                    ie.printStackTrace();

                    break;
                }
            }

            // Sets the flag under the listener's monitor, pairing with the wait in the outer
            // shutdown.
            synchronized (this) {

                shutdown = true;

                notify();
            }
        }

        public void shutdown() {

            try {
                serverSocket.close();
            }
            catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    class Worker extends Thread {

        private Socket socket;

        public Worker(Socket socket) {
            this.socket = socket;
        }

        public void run() {

            DefaultHttpServerConnection conn = null;

            try {

                conn = new DefaultHttpServerConnection();
                conn.bind(socket, params);

                HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
                registry.register("*", new RequestHandlerImpl());

                HttpService httpService = new HttpService(httpProcessor, connectionReuseStrategy, responseFactory);
                httpService.setParams(params);
                httpService.setHandlerResolver(registry);

                // Serves keep-alive requests until the client closes, the thread is interrupted,
                // or a read fails, including on timeout.
                while (!interrupted() && conn.isOpen()) {
                    httpService.handleRequest(conn, new BasicHttpContext(null));
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                try {
                    conn.shutdown();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // Handles incoming HTTP requests
    class RequestHandlerImpl implements HttpRequestHandler {

        public void handle(HttpRequest request, HttpResponse httpResponse, HttpContext ctxt)
        throws HttpException, IOException {

            String messageID = null;

            try {

                URI requestURI = new URI(request.getRequestLine().getUri());

                String queryString = requestURI.getQuery();

                if (queryString == null) {
                    // Without a query there is no message ID, so a default response is sent and no
                    // callback is touched.
                    return;
                }

                Properties params = new Properties();

                // The query is read as properties text, so messageID=42 yields 42.
                params.load(new StringReader(queryString));

                messageID = params.getProperty(MESSAGE_ID);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            // Removing rather than getting makes a repeated request for the same ID find nothing.
            HTTPCallback callback = callbacks.remove(messageID);

            if (callback == null) {
                return;
            }

            XMLStreamReader reader = null;

            try {

                Header header = request.getFirstHeader("Content-Type");

                // The text/plain default is rejected by getSOAPFactory, so the callback receives
                // an exception.
                String contentType = (header == null) ? "text/plain" : header.getValue();

                SOAPFactory factory = getSOAPFactory(contentType);

                // A request without an entity, such as GET, fails this cast and is reported
                // through setException.
                HttpEntity entity = ((HttpEntityEnclosingRequest)request).getEntity();

                InputStream in = entity.getContent();

                // Decoded as UTF-8 regardless of any charset in Content-Type.
                reader = StAXUtils.createXMLStreamReader(in, "utf-8");

                StAXBuilder builder = new StAXSOAPModelBuilder(reader, factory, null);

                SOAPEnvelope se = (SOAPEnvelope)builder.getDocumentElement();

                // Builds the whole tree so the envelope stays usable after the reader is closed in
                // finally.
                se.build();

                callback.setResponse(se);

                Iterator<?> headerItr = request.headerIterator();

                Map<String, String> headers = new HashMap<String, String>();

                while (headerItr.hasNext()) {

                    Header temp = (Header)headerItr.next();

                    // Duplicate header names keep only the last value.
                    headers.put(temp.getName(), temp.getValue());
                }

                callback.setHttpHeaders(headers);
            }
            catch (Exception ex) {
                callback.setException(ex);
            }
            finally {

                if (reader != null) {
                    try {
                        reader.close();
                    }
                    catch (XMLStreamException ignore) {
                    }
                }

                // Runs after either outcome, so a waiting test is released in both cases.
                callback.onComplete();
            }
        }

        /**
         * Strips parameters after the first semicolon, so application/soap+xml; charset=utf-8
         * becomes application/soap+xml and selects SOAP 1.2, while text/xml selects SOAP 1.1.
         * Matching is exact and case-sensitive.
         */
        private SOAPFactory getSOAPFactory(final String contentType) throws HttpException {

            String mediaType = null;

            int index = contentType.indexOf(';');

            if (index > 0) {
                mediaType = contentType.substring(0, index);
            }
            else {
                mediaType = contentType;
            }

            if (mediaType.equals("text/xml")) {
                return OMAbstractFactory.getSOAP11Factory();
            }
            else if (mediaType.equals("application/soap+xml")) {
                return OMAbstractFactory.getSOAP12Factory();
            }
            else {
                throw new HttpException("Unrecognized media type " + mediaType);
            }
        }
    }
}
