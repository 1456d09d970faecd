/*
 * Runs integration tests against one engine's deployed service application without any real
 * transport. setUp finds the engine and its reference. RoleUnderTest and OperationUnderTest build
 * a request for the engine's own ('my') service, inject it, and block the test thread until a mock
 * binding hands back the reply. MockBindingFactory picks a mock binding provider from the protocol
 * type. That provider routes each outgoing action either to the waiting test, matched through a
 * Callback keyed by message ID, or to a MockPartnerRole found in a map stored in the system
 * properties. The callback must be registered with the endpoint's own provider before the request
 * is injected.
 */
package org.mibetix.open.eoa.test.system;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.mibetix.open.eoa.test.system.util.MockExtensionProviderFactory;
import org.mibetix.specification.eoa.ApplicationClassLoader;
import org.mibetix.specification.eoa.DeploymentException;
import org.mibetix.specification.eoa.component.binding.Binding;
import org.mibetix.specification.eoa.component.engine.rt.EndpointActionReference;
import org.mibetix.specification.eoa.component.engine.rt.EndpointOperationReference;
import org.mibetix.specification.eoa.component.engine.rt.EndpointReference;
import org.mibetix.specification.eoa.component.engine.rt.EngineRT;
import org.mibetix.specification.eoa.component.engine.rt.EngineReference;
import org.mibetix.specification.eoa.component.engine.rt.ServiceReference;
import org.mibetix.specification.eoa.component.intrface.InterfaceAction;
import org.mibetix.specification.eoa.component.intrface.InterfaceOperation;
import org.mibetix.specification.eoa.component.intrface.rt.ActionContext;
import org.mibetix.specification.eoa.component.intrface.rt.FaultContext;
import org.mibetix.specification.eoa.component.intrface.rt.MessageContext;
import org.mibetix.specification.eoa.component.intrface.rt.SystemFault;
import org.mibetix.specification.eoa.component.service.Endpoint;
import org.mibetix.specification.eoa.ext.ExecutableException;
import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.ExtensionException;
import org.mibetix.specification.eoa.ext.binding.BindingException;
import org.mibetix.specification.eoa.ext.binding.http.rt.HTTPBindingRT;
import org.mibetix.specification.eoa.ext.binding.soap.rt.SOAP11HTTPBindingRT;
import org.mibetix.specification.eoa.ext.binding.soap.rt.SOAP11VMBindingRT;
import org.mibetix.specification.eoa.ext.binding.soap.rt.SOAP12HTTPBindingRT;
import org.mibetix.specification.eoa.ext.binding.soap.rt.SOAP12VMBindingRT;
import org.mibetix.specification.eoa.ext.feature.http.server.HTTPServerRequest;
import org.mibetix.specification.eoa.ext.feature.http.server.HTTPServerResponse;
import org.mibetix.specification.eoa.system.ManagementContext;
import org.w3c.dom.Element;

/**
 * Test support for service applications deployed in an engine. Requests are sent to
 * 'my' service through mock bindings, and requests to 'partner' services are answered
 * by registered {@link MockPartnerRole} instances.
 */
public abstract class AbstractApplicationTest extends AbstractIntegrationTest {

    /**
     * Both fields are set by setUp; the reference is looked up through the engine runtime using
     * the engine's own name.
     */
    protected EngineRT engineUnderTest;
    protected EngineReference engineReference;

    /**
     * Fails fast with IllegalStateException when the system has no engine under getEngineName(),
     * instead of failing later on a null runtime provider.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        if (system.getEngine(getEngineName()) == null)
            throw new IllegalStateException("Engine under test " + getEngineName() + " is undefined.");
        engineUnderTest = system.getEngine(getEngineName()).getRuntimeProvider();
        engineReference = engineUnderTest.getEngineReference(engineUnderTest.getName());
    }

    /**
     * Only delegates; the engine fields are not cleared here.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * A role name with no service reference on the engine reference raises IllegalStateException
     * rather than returning a wrapper around null.
     */
    protected RoleUnderTest getRoleUnderTest(String roleName) {
        ServiceReference sr = engineReference.getServiceReference(roleName);
        if (sr == null)
            throw new IllegalStateException("Role " + roleName + " is undefined.");
        return new RoleUnderTest(sr);
    }

    /**
     * Return the name of the engine under test.
     * 
     * @return The engine name.
     */
    protected abstract QName getEngineName();

    /**
     * Called on the thread that sends the action, with the engine's application class loader as
     * context class loader. Returning null is accepted only when the operation's MEP is not
     * in-out; anything thrown is rethrown as a RuntimeException.
     */
    public interface MockPartnerRole {
        ActionContext handleRequest(MockPartnerOperation operation, ActionContext input);
    }

    public class RoleUnderTest {

        private ServiceReference sr;

        public RoleUnderTest(ServiceReference sr) {
            this.sr = sr;
        }

        /**
         * Only the first endpoint reference of the service is used, so a service with several
         * endpoints is always tested through the same one. The operation reference is passed on
         * without a null check.
         */
        public OperationUnderTest getOperationUnderTest(QName operationName) {
            EndpointReference epr = sr.getEndpointReferences().next();
            EndpointOperationReference eor = epr.getOperationReference(operationName);
            return new OperationUnderTest(eor);
        }

    }

    public class OperationUnderTest {

        private EndpointOperationReference eor;

        public OperationUnderTest(EndpointOperationReference eor) {
            this.eor = eor;
        }

        /**
         * The new action's message ID is the key sendRequest registers its callback under, so a
         * request should come from here or carry a unique ID.
         */
        public ActionContext createRequest() {
            return eor.getRequestAction().createAction();
        }

        /**
         * Finds the binding provider of the operation's endpoint, registers a callback with it,
         * injects the request into the endpoint reference, then blocks until sendMyServiceResponse
         * on that same provider fills in the reply. No timeout is applied, so a reply that never
         * comes blocks the test indefinitely.
         */
        public ActionContext sendRequest(ActionContext request) {
            EndpointReference epr = eor.getParent();
            Endpoint endpoint = epr.getEndpoint();
            Binding binding = endpoint.getBindingReference().getReferencedComponent();
            Extension.Provider provider = binding.getRuntimeProvider().getExtensionProvider();
            // Only providers made by MockBindingFactory extend AbstractBindingProvider; a real
            // binding has nowhere to register the callback.
            if (! (provider instanceof AbstractBindingProvider))
                throw new IllegalStateException("Binding provider not instance of " + AbstractBindingProvider.class);
            // Registration must come before receiveAction. If the engine replies on this same
            // thread during receiveAction, an unregistered callback would not be found, the reply
            // would be dropped and the wait below would never end.
            Callback callback = new Callback(request.getMessageID());
            ((AbstractBindingProvider) provider).registerCallback(callback);
            eor.getParent().receiveAction(request);
            // wait until the mock binding delivers the response
            synchronized (callback) {
                // The response is checked under the callback's monitor, which is also held while
                // it is set and notified. A reply that arrives before wait() is therefore seen,
                // and the loop also absorbs spurious wakeups.
                while (callback.getResponse() == null) {
                    try {
                        callback.wait();
                    } catch (InterruptedException ie) {
                        // Interruption ends the wait with an unchecked exception, so sendRequest
                        // declares no checked exceptions.
                        throw new IllegalStateException(ie);
                    }
                }
            }
            return callback.getResponse();
        }

    }

    /**
     * One instance per request still waiting for its reply. The test thread waits on it, and the
     * binding's sending thread stores the reply and notifies it.
     */
    private static class Callback {

        private String requestMessageID;
        private transient ActionContext response;

        public Callback(String requestMessageID) {
            this.requestMessageID = requestMessageID;
        }

        public ActionContext getResponse() {
            return response;
        }

        public String getRequestMessageID() {
            return requestMessageID;
        }

        public void setResponse(ActionContext response) {
            this.response = response;
        }

    }

    /**
     * Handed to a MockPartnerRole so it can build replies for the operation it is serving. Each
     * relatesTo argument links the built reply to the request it answers.
     */
    public static class MockPartnerOperation  {

        private EndpointOperationReference eor;

        public MockPartnerOperation(EndpointOperationReference eor) {
            this.eor = eor;
        }

        /**
         * Throws IllegalArgumentException when the operation has no response action. The cast
         * assumes the created action is a MessageContext.
         */
        public MessageContext createResponseAction(String relatesTo) {
            EndpointActionReference.ResponseActionReference responseAction = eor.getResponseAction();
            if (responseAction == null)
                throw new IllegalArgumentException("Response action for operation " + eor.getEndpointOperationName() + " is undefined.");
            return (MessageContext) responseAction.createAction(relatesTo);
        }

        /**
         * The fault is looked up by name on the operation; a name not declared there raises
         * IllegalArgumentException.
         */
        public FaultContext createFaultAction(String relatesTo, QName faultName) {
            EndpointActionReference.ResponseActionReference faultAction = eor.getFaultAction(faultName);
            if (faultAction == null)
                throw new IllegalArgumentException("Fault ref " + faultName + " is undefined on operation " + eor.getEndpointOperationName() + ".");
            return (FaultContext) faultAction.createAction(relatesTo);
        }

        /**
         * This and the following overloads delegate to the endpoint reference, so system faults
         * need no fault declaration on the operation.
         */
        public FaultContext createSystemFaultAction(String relatesTo, String faultReason) {
            return eor.getParent().createSystemFaultAction(relatesTo, faultReason);
        }

        public FaultContext createSystemFaultAction(String relatesTo, QName faultCode, String faultReason) {
            return eor.getParent().createSystemFaultAction(relatesTo, faultCode, faultReason);
        }

        public FaultContext createSystemFaultAction(String relatesTo, String faultReason, Throwable cause) {
            return eor.getParent().createSystemFaultAction(relatesTo, faultReason, cause);
        }

        public FaultContext createSystemFaultAction(String relatesTo, Throwable cause) {
            return eor.getParent().createSystemFaultAction(relatesTo, cause);
        }

        public FaultContext createSystemFaultAction(String relatesTo, SystemFault systemFault) {
            return eor.getParent().createSystemFaultAction(relatesTo, systemFault);
        }

    }

    /**
     * Only args[2], read as a String protocol URI, decides which provider is built; the method
     * argument is ignored. The SOAP 1.1 and 1.2 HTTP protocols share one provider class, as do the
     * two VM protocols, and any other URI raises IllegalArgumentException.
     */
    public static class MockBindingFactory implements MockExtensionProviderFactory {

        @Override
        public Extension.Provider createExtensionProvider(Method method, Object[] args) throws ExtensionException {
            String protocolType = (String) args[2];
            if (protocolType.equals("http://www.w3.org/2006/01/soap11/bindings/HTTP")) {
                return new MockSOAPHTTPBindingProvider();
            } else if (protocolType.equals("http://www.w3.org/2003/05/soap/bindings/HTTP/")) {
                return new MockSOAPHTTPBindingProvider();
            } else if (protocolType.equals("http://mibetix.org/specification/eoa/ext/soap11/vmtp")) {
                return new MockSOAPVMBindingProvider();
            } else if (protocolType.equals("http://mibetix.org/specification/eoa/ext/soap12/vmtp")) {
                return new MockSOAPVMBindingProvider();
            } else if (protocolType.equals("http://www.w3.org/ns/wsdl/http")) {
                return new MockHTTPBindingProvider();
            } else {
                throw new IllegalArgumentException("Unsupported protocol " + protocolType);
            }
        }

    }

    /**
     * Shared logic for the mock providers; the subclasses declare the binding provider interfaces,
     * and the spi_ methods here meet them mostly as no-ops. Each instance has its own callback
     * map, which is why sendRequest registers with the provider of the endpoint's own binding.
     */
    private static class AbstractBindingProvider {

        /**
         * Guarded by its own monitor, because the test thread adds entries and the sending thread
         * removes them.
         */
        private Map<String, Callback> callbacks = new HashMap<>();
        private Map<String, MockPartnerRole> mockPartnerRoles;

        public void registerCallback(Callback callback) {
            synchronized (callbacks) {
                callbacks.put(callback.getRequestMessageID(), callback);
            }
        }

        /**
         * Accepts only OUT actions, that is replies leaving 'my' service. The callback is removed
         * by the reply's relatesTo. For example, a request with ID "m1" is registered under "m1",
         * and a reply relating to "m1" wakes that test. A second reply to "m1", or one relating to
         * an unknown ID, is silently dropped.
         */
        protected void sendMyServiceResponse(EndpointReference epr, ActionContext response) {
            String action = response.getAction();
            EndpointActionReference ear = epr.getEndpointActionReference(action);
            InterfaceAction.Direction dir = ear.getReferencedComponent().getInterfaceAction().getDirection();
            if (dir != InterfaceAction.Direction.OUT) {
                throw new IllegalStateException("An attempt was made to send 'my' service response for operation "
                                                    + ear.getParent().getEndpointOperationName() + ", but action " 
                                                    + action + " has message direction 'In'. Did you intend to invoke 'receiveAction'");
            }
            //signal the test class that the response is here
            Callback callback = null;
            synchronized (callbacks) {
                callback = callbacks.remove(response.getRelatesTo());
            }
            // No test waits for the response to a request it did not send through sendRequest.
            if (callback == null)
                return;
            // Setting and notifying under the callback's monitor pairs with the checked wait in
            // sendRequest; notify is enough because only the one sending thread waits on a given
            // callback.
            synchronized (callback) {
                callback.setResponse(response);
                callback.notify();
            }
        }

        /**
         * Accepts only IN actions, that is requests sent to a partner. The handling mock is chosen
         * by the role name of the endpoint's parent service reference, and a role without a mock
         * raises IllegalStateException.
         */
        protected void sendPartnerServiceRequest(EndpointReference epr, ActionContext request) {
            String action = request.getAction();
            EndpointActionReference ear = epr.getEndpointActionReference(action);
            InterfaceAction.Direction dir = ear.getReferencedComponent().getInterfaceAction().getDirection();
            if (dir != InterfaceAction.Direction.IN) {
                throw new IllegalStateException("An attempt was made to send 'partner' service request defined on operation "
                                                    + ear.getParent().getEndpointOperationName()
                                                    + ", but action " 
                                                    + action + " has message direction 'Out'. Did you intend to invoke 'sendAction'?");
            }
            String roleName = epr.getParent().getRoleName();
            MockPartnerRole mockPartnerRole = getMockPartnerRoles().get(roleName);
            if (mockPartnerRole == null)
                throw new IllegalStateException("No MockPartnerRole defined for role '" + roleName + "'.");
            ActionContext response = null;
            // run the mock partner role with the application class loader as context class loader
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            try {
                EngineRT engine = epr.getRootComponent();
                ApplicationClassLoader acl = engine.getApplicationClassLoader();
                Thread.currentThread().setContextClassLoader(acl);
                MockPartnerOperation mockedOperation = new MockPartnerOperation(ear.getParent());
                response = mockPartnerRole.handleRequest(mockedOperation, request);
            } catch (Throwable th) {
                // Every Throwable, checked exceptions and errors included, is turned into a
                // RuntimeException whose message carries the original's text.
                throw new RuntimeException("MockPartnerRole " + roleName + " threw unchecked exception. " + th);
            } finally {
                Thread.currentThread().setContextClassLoader(cl);
            }
            // A reply from the mock is fed back to the engine as an incoming action on the same
            // endpoint reference. Null is tolerated only for operations whose MEP is not in-out.
            if (response != null)
                epr.receiveAction(response);
            else {
                // an in-out operation requires a response
                InterfaceOperation.MEP mep = ear.getParent().getEndpointOperation().getInterfaceOperation().getMessageExchangePattern();
                if (mep == InterfaceOperation.MEP.IN_OUT)
                    throw new RuntimeException("MockPartnerRole returned null response, operation " + ear.getParent().getEndpointOperationName() + " defines 'in-out' MEP.");
            }
        }

        /**
         * Lifecycle hooks do nothing, so the mock needs no init, suspend or resume handling.
         */
        public void spi_destroy() {}

        /**
         * A fresh empty set per call, so callers cannot change shared state through it.
         */
        public Set<String> spi_getRequiredBindingFeatures() {
            return new HashSet<>();
        }

        public void spi_init(Set<ManagementContext> set) throws BindingException {}

        /**
         * Reports suspended on every call, whatever spi_suspend or spi_resume were called before.
         */
        public boolean spi_isSuspended() {
            return true; //ALWAYS
        }

        public void spi_resume() throws ExecutableException {}

        public void spi_setConsumer(Extension consumer) {}

        public void spi_suspend() throws ExecutableException {}

        public void spi_validateEndpointReference(EndpointReference endpointReference) throws DeploymentException {}

        @SuppressWarnings("unchecked")
        private Map<String, MockPartnerRole> getMockPartnerRoles() {
            // The partner roles are read lazily from the system property map on first use. A
            // missing "mock.partner.roles" entry is cached as an empty map. While the test
            // properties map itself is absent, the field stays null, an empty map is returned and
            // the lookup is retried on the next call.
            if (mockPartnerRoles == null) {
                // The test properties are stored as an object value in the system properties
                // table, not as a string property; a value that is not a Map causes a
                // ClassCastException here.
                Map<String, Object> testProperties = (Map<String, Object>) System.getProperties().get("eoa.system.test.properties");
                if (testProperties != null) {
                    mockPartnerRoles = (Map<String, MockPartnerRole>) testProperties.get("mock.partner.roles");
                    if (mockPartnerRoles == null)
                        mockPartnerRoles = new HashMap<>(); //cache an empty map so the lookup is not repeated
                }
            }
            return mockPartnerRoles != null ? mockPartnerRoles : new HashMap<>();
        }
    }

    /**
     * Mock for SOAP over HTTP. Nothing arrives over HTTP, so the receive hook is empty, and every
     * outgoing action goes through spi_sendAction.
     */
    private static class MockSOAPHTTPBindingProvider extends AbstractBindingProvider implements SOAP11HTTPBindingRT.Provider, SOAP12HTTPBindingRT.Provider {

        private MockSOAPHTTPBindingProvider() { super(); }

        public void spi_receiveAction(HTTPServerRequest request, HTTPServerResponse response, InterfaceAction.Direction dir, EndpointReference epr) {
            // no-op
        }

        /**
         * An action leaving 'my' service is the reply a test is waiting for; an action toward any
         * other service is a request for a mock partner.
         */
        @Override
        public void spi_sendAction(EndpointReference epr, ActionContext action) throws SystemFault {
            if (epr.getParent().isMyService()) {
                sendMyServiceResponse(epr, action);
            } else {
                sendPartnerServiceRequest(epr, action);
            }
        }

    }

    /**
     * Mock for the SOAP VM protocols, with the same routing as the HTTP variant; incoming elements
     * are ignored.
     */
    private static class MockSOAPVMBindingProvider extends AbstractBindingProvider implements SOAP11VMBindingRT.Provider, SOAP12VMBindingRT.Provider {

        private MockSOAPVMBindingProvider() { super(); }

        public void spi_receiveAction(EndpointReference epr, InterfaceAction.Direction dir, Element elm) {
            // no-op
        }

        /**
         * Routes the same way as the SOAP HTTP mock: replies from 'my' service go to the waiting
         * test, and partner requests go to the mock role.
         */
        @Override
        public void spi_sendAction(EndpointReference epr, ActionContext action) throws SystemFault {
            if (epr.getParent().isMyService()) {
                sendMyServiceResponse(epr, action);
            } else {
                sendPartnerServiceRequest(epr, action);
            }
        }

    }

    /**
     * Mock for the plain HTTP binding; only spi_sendAction has an effect.
     */
    private static class MockHTTPBindingProvider extends AbstractBindingProvider implements HTTPBindingRT.Provider {

        private MockHTTPBindingProvider() { super(); }

        public void spi_receiveAction(HTTPServerRequest request, HTTPServerResponse response, InterfaceAction.Direction dir, EndpointReference epr) {
        }

        /**
         * The same split between the waiting test and the mock partner as in the SOAP mocks.
         */
        @Override
        public void spi_sendAction(EndpointReference epr, ActionContext action) throws SystemFault {
            if (epr.getParent().isMyService()) {
                sendMyServiceResponse(epr, action);
            } else {
                sendPartnerServiceRequest(epr, action);
            }
        }

    }

}
