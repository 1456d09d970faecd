package org.mibetix.open.eoa.test.client.util;

import java.util.Map;

import org.apache.axiom.soap.SOAPEnvelope;

/**
 * Receives the SOAP envelope that HTTPCallbackServer gets for one message ID. The server sets
 * either a response with its HTTP headers or an exception, then calls onComplete, which wakes any
 * thread waiting on this callback.
 */
public class HTTPCallback {

    private String messageID;

    private SOAPEnvelope response;

    private Map<String, String> httpHeaders;

    private Exception exception;

    private boolean complete;

    public HTTPCallback(String messageID) {
        this.messageID = messageID;
    }

    public String getMessageID() {
        return messageID;
    }

    public SOAPEnvelope getResponse() {
        return response;
    }

    public void setResponse(SOAPEnvelope response) {
        this.response = response;
    }

    public Map<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized void onComplete() {
        complete = true;
        notifyAll();
    }
}
