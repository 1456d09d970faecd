/*
 * Tests message instances that MessageExample reads from a definition file written into a
 * temporary folder; most tests then deploy them against the example runtime's component context.
 * The tests check that deploy validates each part, rewrites the definition with the validated
 * content and runs once, and that invalid definitions fail and leave the file as written. They
 * also cover getting and setting content by part, validation, WSDL 2.0 single-part messages,
 * circular deployment and fragment evaluation. The runtime is rebuilt before each test, and each
 * message() call replaces the definition field, so file() reads the definition created last.
 */
package org.mibetix.open.eoa.ext.message.axiom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.dom.factory.OMDOMFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mibetix.open.eoa.ext.message.axiom.MessageExample.Order;
import org.mibetix.open.eoa.ext.message.axiom.util.MessageDefinition;
import org.mibetix.specification.eoa.DeploymentException;
import org.mibetix.specification.eoa.component.ComponentContext;
import org.mibetix.specification.eoa.component.ComponentReference;
import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.component.message.rt.Content;
import org.mibetix.specification.eoa.component.message.rt.ContentFactory;
import org.mibetix.specification.eoa.component.message.rt.MessageValidationException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class AbstractMessageTest {

	/**
	 * The total part exactly as the sample holds it; the replace calls below only take effect if
	 * the text matches.
	 */
	private static final String TOTAL = "<total>12.50</total>";
	/**
	 * An order part with id 8 and item cap, distinct from the sample's id 7 with pen and ink.
	 */
	private static final String ORDER = "<o:order xmlns:o=\"urn:example:order\" id=\"8\"><o:item>cap</o:item></o:order>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String sample;
	private MessageExample runtime;
	private MessageDefinition definition;

	@Before
	public void setUp() throws Exception {
		sample = new String(Files.readAllBytes(Paths.get(getClass().getResource("/order-message.xml").toURI())), "UTF-8");
		// The flag is true only in the WSDL 2.0 test, which builds its own runtime.
		runtime = new MessageExample(false);
	}

	private Order message(String xml) throws Exception {
		// Each call writes a fresh temporary file and points definition at it.
		definition = new MessageDefinition(folder.newFile().getPath());
		Files.write(definition.toPath(), xml.getBytes("UTF-8"));
		return runtime.read(definition);
	}

	private Order deployed(String xml) throws Exception {
		Order message = message(xml);
		message.deploy(runtime.context);
		return message;
	}

	private String file() throws Exception {
		return new String(Files.readAllBytes(definition.toPath()), "UTF-8");
	}

	private static String text(Node node) {
		return ((OMElement) node).getText();
	}

	private static QName fragment(String name) {
		return new QName(MessageExample.NS, name);
	}

	private static void assertContains(String text, Exception e) {
		assertTrue(e.getMessage(), e.getMessage().contains(text));
	}

	@Test
	public void deployRewritesTheDefinitionRebuildsFromItAndRunsOnce() throws Exception {
		Order message = deployed(sample);
		// In the rewritten definition the message element takes the default namespace, while each
		// part element resets it with xmlns="".
		assertEquals("<message xmlns=\"http://mibetix.org/specification/eoa/ext/message/default/1.0\" name=\"ns:OrderMessage\""
			+ " xmlns:ns=\"urn:example:order\"><order xmlns=\"\"><o:order xmlns:o=\"urn:example:order\" id=\"7\"><o:item>pen</o:item>"
			+ "<o:item>ink</o:item></o:order></order><total xmlns=\"\">12.50</total></message>", file());
		assertEquals("http://mibetix.org/specification/eoa/ext/message/default/1.0", message.getDocumentElement().getNamespaceURI());
		assertEquals("12.50", text(message.getContent("total")));

		// The file is broken and deployed again, yet the content keeps id 7, so the second deploy
		// does not reread the file.
		Files.write(definition.toPath(), "broken".getBytes("UTF-8"));
		message.deploy(runtime.context);
		assertEquals("7", message.getContent("order").getAttribute("id"));
	}

	@Test
	public void invalidDefinitionsFailToDeployAndStayAsTheyWere() throws Exception {
		// Each case pairs a definition with text its deployment error must contain: a namespaced
		// total, an undeclared note element, a missing total, a non-numeric total and an order
		// without its id.
		String[][] cases = {
			{ sample.replace(TOTAL, "<x:total xmlns:x=\"urn:other\">1</x:total>"), "must have no namespace" },
			{ sample.replace(TOTAL, "<note/>"), "'note' fails to match" },
			{ sample.replace(TOTAL, ""), "part total is undefined" },
			{ sample.replace(TOTAL, "<total>twelve</total>"), "twelve" },
			{ sample.replace(" id=\"7\"", ""), "'id' must appear" } };
		for (final String[] c : cases) {
			assertContains(c[1], assertThrows(DeploymentException.class, () -> deployed(c[0])));
			// A failed deploy must leave the definition file byte for byte as written.
			assertEquals(c[0], file());
		}
	}

	@Test
	public void aDeployThatFailedDeploysOnceTheContentIsMended() throws Exception {
		final Order message = message(sample.replace(TOTAL, "<total>twelve</total>"));
		assertContains("twelve", assertThrows(DeploymentException.class, () -> message.deploy(runtime.context)));
		// After valid content is set on the instance that failed, the next deploy succeeds, so a
		// failure does not count as the one run.
		message.setContent("total", message.parseContent(TOTAL));
		message.deploy(runtime.context);
		assertEquals("12.50", text(message.getContent("total")));
	}

	@Test
	public void deployUnderAnotherDefaultCharsetKeepsNonAsciiText() throws Exception {
		message(sample.replace("pen", "cr\u00e8me"));
		File out = folder.newFile();
		// Runs MessageExample in a child JVM whose default charset is ISO-8859-1. Its output is
		// decoded with that charset, while file() reads the rewritten definition as UTF-8 and must
		// still find the non-ASCII item.
		int exit = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dfile.encoding=ISO-8859-1",
			"-cp", System.getProperty("java.class.path"), MessageExample.class.getName(), definition.getPath())
			.redirectErrorStream(true).redirectOutput(out).start().waitFor();
		String printed = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
		assertEquals(printed, 0, exit);
		assertTrue(printed, printed.contains("items = cr\u00e8me"));
		assertTrue(file(), file().contains("<o:item>cr\u00e8me</o:item>"));
	}

	@Test
	public void circularDeployIsReported() throws Exception {
		final Order message = message(sample);
		// This context's reference lookup deploys the same message again while its deploy is still
		// running, and that must be reported as a circular reference.
		runtime.context = new ComponentContext(runtime.deployment, null) {
			public RootComponent findReferencedComponent(ComponentReference<?> ref) throws DeploymentException {
				message.deploy(this);
				return super.findReferencedComponent(ref);
			}
		};
		assertContains("messageRT(OrderMessage) is circularly referenced",
			assertThrows(DeploymentException.class, () -> message.deploy(runtime.context)));
	}

	@Test
	public void validateChecksEachPartAgainstItsSchema() throws Exception {
		final Order message = deployed(sample);
		// validate checks the content set now, not what deploy saw: a non-numeric total and an
		// order without id each fail with the schema's message.
		message.setContent("total", message.parseContent("<total>lots</total>"));
		assertContains("lots", assertThrows(MessageValidationException.class, () -> message.validate()));
		message.setContent("total", message.parseContent(TOTAL));
		message.setContent("order", message.parseContent("<o:order xmlns:o=\"urn:example:order\"/>"));
		assertContains("'id' must appear", assertThrows(MessageValidationException.class, () -> message.validate()));
	}

	@Test
	public void contentIsSetAndGotByPart() throws Exception {
		final Order message = deployed(sample);
		Content order = message.parseContent(ORDER);
		message.setContent("order", order);
		// setContent keeps the given node itself, and passing null clears the part.
		assertSame(order, message.getContent("order"));
		message.setContent("total", message.parseContent("<total>3</total>"));
		assertEquals("3", text(message.getContent("total")));
		message.validate();
		message.setContent("order", null);
		assertNull(message.getContent("order"));

		// Content parsed into another document is refused with WRONG_DOCUMENT_ERR. An element
		// whose name does not fit the part, or an unknown part name, raises
		// IllegalArgumentException.
		final Content foreign = ((ContentFactory) new OMDOMFactory().getDocument()).parseContent(ORDER);
		assertEquals(DOMException.WRONG_DOCUMENT_ERR, assertThrows(DOMException.class, () -> message.setContent("order", foreign)).code);
		assertContains("incorrectly typed for part 'total'", assertThrows(IllegalArgumentException.class,
			() -> message.setContent("total", message.parseContent("<sum>3</sum>"))));
		assertContains("'note' is undefined", assertThrows(IllegalArgumentException.class, () -> message.getContent("note")));
	}

	@Test
	public void wsdl20MessageCarriesContentInItsFirstPart() throws Exception {
		runtime = new MessageExample(true);
		// With the total part removed, the order carries the content. getContent() without a name
		// and getContent for the part any return the same node.
		Order message = deployed(sample.replace(TOTAL, ""));
		assertEquals("7", message.getContent().getAttribute("id"));
		Content order = message.parseContent(ORDER);
		message.setContent(order);
		assertSame(order, message.getContent());
		assertSame(order, message.getContent("any"));
		message.validate();
	}

	@Test
	public void fragmentsEvaluateOnTheirPartAndLeaveTheDocumentAsItWas() throws Exception {
		// The fragments id and items are evaluated on the order part as string, boolean, number,
		// node and node list, and afterwards the message text must be unchanged.
		final Order message = deployed(sample);
		Content order = message.getContent("order");
		String before = message.toString();
		assertEquals("7", message.evaluateString(fragment("id")));
		assertEquals(Boolean.TRUE, message.evaluateBoolean(fragment("id")));
		assertEquals(7, message.evaluateNumber(fragment("id")).intValue());
		assertEquals("pen", text(message.evaluateNode(fragment("items"))));
		assertEquals("ink", text(message.evaluateNodes(fragment("items")).get(1)));
		assertEquals(before, message.toString());
		assertSame(order, message.getContent("order"));
		// The order content's parent is the document element's first child, the part wrapper the
		// rewritten definition shows.
		assertSame(order.getParentNode(), message.getDocumentElement().getFirstChild());
		// Evaluating a fragment the message does not define raises IllegalArgumentException.
		assertContains("is undefined for message", assertThrows(IllegalArgumentException.class,
			() -> message.evaluateString(fragment("none"))));
	}
}
