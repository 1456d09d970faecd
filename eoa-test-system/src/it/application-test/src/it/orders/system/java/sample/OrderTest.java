/*
 * Drives the Shop engine's seller role through its order and cancel operations, with the stock
 * partner played by lambdas put into the map that OrderConfiguration shares. The tests check
 * request/response pairing, the context class loader a mock runs under, and the messages for
 * missing, null-returning or throwing mocks and for undefined roles. They also check that the
 * binding rejects a send in the wrong message direction.
 */
package sample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.mibetix.open.eoa.test.system.AbstractApplicationTest;
import org.mibetix.open.eoa.test.system.cfg.SystemConfiguration;
import org.mibetix.specification.eoa.ApplicationClassLoader;
import org.mibetix.specification.eoa.component.engine.rt.EndpointReference;
import org.mibetix.specification.eoa.component.intrface.rt.ActionContext;
import org.mibetix.specification.eoa.ext.binding.BindingRT;

public class OrderTest extends AbstractApplicationTest {

	static final String NS = "urn:sample:order";

	/**
	 * Shared with the configuration, so each test can install or replace the stock mock before
	 * sending.
	 */
	private final Map<String, MockPartnerRole> partners = new HashMap<String, MockPartnerRole>();
	/**
	 * received and loaders record each stock call's input and the thread's context class loader,
	 * in call order.
	 */
	private final List<ActionContext> received = new ArrayList<ActionContext>();
	private final List<ClassLoader> loaders = new ArrayList<ClassLoader>();

	protected SystemConfiguration getSystemConfiguration() {
		return new OrderConfiguration("order", partners);
	}

	protected QName getEngineName() {
		return new QName(NS, "Shop");
	}

	private OperationUnderTest operation(String name) {
		return getRoleUnderTest("seller").getOperationUnderTest(new QName(NS, name));
	}

	private void stockAnswers() {
		partners.put("stock", (operation, input) -> {
			received.add(input);
			loaders.add(Thread.currentThread().getContextClassLoader());
			// Answers with a response tied to the incoming request's message ID.
			return operation.createResponseAction(input.getMessageID());
		});
	}

	public void testOrderIsAnsweredAfterTheMockPartner() {
		stockAnswers();
		OperationUnderTest order = operation("order");
		ActionContext request = order.createRequest();
		ActionContext response = order.sendRequest(request);
		// Sending order makes the engine call stock's reserve operation before it answers the
		// seller request.
		assertEquals(NS + "/stock/reserveRequest", received.get(0).getAction());
		// The mock runs with an ApplicationClassLoader as the thread's context class loader.
		assertTrue(loaders.get(0) instanceof ApplicationClassLoader);
		// The response's relatesTo matches the request's message ID.
		assertEquals(request.getMessageID(), response.getRelatesTo());
		assertEquals(NS + "/seller/orderResponse", response.getAction());
	}

	public void testInOnlyPartnerOperationNeedsNoResponse() {
		// Unlike reserve in testMockPartnerFailures, the partner call that cancel makes accepts a
		// null answer.
		partners.put("stock", (operation, input) -> null);
		ActionContext request = operation("cancel").createRequest();
		assertEquals(request.getMessageID(), operation("cancel").sendRequest(request).getRelatesTo());
	}

	public void testMockPartnerFailures() {
		// No mock is in the map yet, so the engine's call to stock fails.
		assertFails("No MockPartnerRole defined for role 'stock'.");
		partners.put("stock", (operation, input) -> null);
		// reserve is in-out, so a null answer is an error.
		assertFails("MockPartnerRole returned null response, operation {" + NS + "}reserve defines 'in-out' MEP.");
		partners.put("stock", (operation, input) -> {
			throw new IllegalArgumentException("out of stock");
		});
		// The message carries the exception class and its own message.
		assertFails("MockPartnerRole stock threw unchecked exception. java.lang.IllegalArgumentException: out of stock");
		try {
			// Shop defines no buyer role.
			getRoleUnderTest("buyer");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Role buyer is undefined.", e.getMessage());
		}
	}

	private void assertFails(String message) {
		try {
			operation("order").sendRequest(operation("order").createRequest());
			fail();
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}

	public void testWrongMessageDirection() throws Exception {
		// The stock partner endpoint is taken from the Warehouse engine reference.
		EndpointReference seller = engineReference.getServiceReference("seller").getEndpointReferences().next();
		EndpointReference stock = engineUnderTest.getEngineReference(new QName(NS, "Warehouse"))
				.getServiceReference("stock").getEndpointReferences().next();
		// Going straight to the binding provider's spi_sendAction skips the normal send path, so
		// the direction check itself is what gets tested.
		BindingRT.Provider binding = (BindingRT.Provider) seller.getEndpoint().getBindingReference()
				.getReferencedComponent().getRuntimeProvider().getExtensionProvider();
		try {
			// The seller's request action has direction In, so sending it as the seller's own
			// response is refused.
			binding.spi_sendAction(seller, seller.getOperationReference(new QName(NS, "order")).getRequestAction().createAction());
			fail();
		} catch (IllegalStateException e) {
			assertEquals("An attempt was made to send 'my' service response for operation {" + NS + "}order, but action "
					+ NS + "/seller/orderRequest has message direction 'In'. Did you intend to invoke 'receiveAction'", e.getMessage());
		}
		try {
			// The stock response action has direction Out, so sending it as a partner request is
			// refused.
			binding.spi_sendAction(stock, stock.getOperationReference(new QName(NS, "reserve")).getResponseAction().createAction("x"));
			fail();
		} catch (IllegalStateException e) {
			assertEquals("An attempt was made to send 'partner' service request defined on operation {" + NS + "}reserve, but action "
					+ NS + "/stock/reserveResponse has message direction 'Out'. Did you intend to invoke 'sendAction'?", e.getMessage());
		}
	}

	public void testResponseToARequestNotSentByTheTest() {
		stockAnswers();
		EndpointReference seller = engineReference.getServiceReference("seller").getEndpointReferences().next();
		// The request is fed straight into the seller endpoint rather than through sendRequest,
		// and the engine still calls stock exactly once.
		seller.receiveAction(operation("order").createRequest());
		assertEquals(1, received.size());
	}
}
