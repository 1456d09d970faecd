/*
 * Exercises the specification's ContentFactory and Content operations on an Axiom DOM document. It
 * covers parsing strings and streams as XML, mapped JSON and BadgerFish with a chosen encoding,
 * and serializing back. It also covers creating and importing content and application data
 * headers. setUp gives each test a fresh factory, and text() reads the text of the first element
 * with a given tag name.
 */
package org.mibetix.open.eoa.aspect.axiom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.axiom.om.OMDocument;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.dom.factory.OMDOMFactory;
import org.junit.Before;
import org.junit.Test;
import org.mibetix.specification.eoa.component.message.rt.Content;
import org.mibetix.specification.eoa.component.message.rt.ContentFactory;
import org.mibetix.specification.eoa.component.message.rt.ContentSerializationXML;
import org.mibetix.specification.eoa.ext.feature.ws.appdata.ApplicationData;
import org.mibetix.specification.eoa.ext.feature.ws.appdata.WSAD;
import org.mibetix.specification.eoa.ext.message.ContentSerializationBadgerJSON;
import org.mibetix.specification.eoa.ext.message.ContentSerializationMappedJSON;
import org.w3c.dom.Document;

/**
 * The content jobs, run through Axiom's DOM as woven by the aspects: an OMDOMFactory document
 * used as the specification's ContentFactory.
 */
public class ContentFactoryImplTest {

	/**
	 * Two children share the name b so that text() shows it reads only the first match, "x". The
	 * prefixed root lets namespace URI and local name be checked separately.
	 */
	private static final String XML = "<a:m xmlns:a=\"urn:t\"><b>x</b><b>y</b></a:m>";

	private ContentFactory factory;

	@Before
	public void setUp() {
		// A new document for each test, so content parsed in one test never shares an owner with
		// another.
		factory = (ContentFactory) new OMDOMFactory().getDocument();
	}

	private static InputStream stream(String s, String encoding) throws IOException {
		return new ByteArrayInputStream(s.getBytes(encoding));
	}

	private static String text(Content c, String child) {
		// With no matching element, item(0) is null and getText throws NullPointerException, so a
		// missing child shows as an error rather than a failed assertion.
		return ((OMElement) c.getElementsByTagName(child).item(0)).getText();
	}

	@Test
	public void parseContent() throws Exception {
		Content fromString = factory.parseContent(XML);
		assertEquals("urn:t", fromString.getNamespaceURI());
		assertEquals("m", fromString.getLocalName());
		// Parsed content is owned by the factory's document and reports that same object as its
		// factory.
		assertSame(factory, fromString.getOwnerDocument());
		assertSame(factory, fromString.getFactory());
		assertEquals("x", text(fromString, "b"));

		// A UTF-8 stream parsed and written back gives the input text unchanged, prefix and
		// declaration included.
		assertEquals(XML, factory.parseContent(stream(XML, "UTF-8")).toXML());
		// In mapped JSON the object key names the element and the string value becomes the text of
		// b.
		assertEquals("x", text(factory.parseContent("{\"m\":{\"b\":\"x\"}}",
				ContentSerializationMappedJSON.getInstance()), "b"));
		// BadgerFish keeps element text under the "$" key.
		assertEquals("x", text(factory.parseContent(stream("{\"m\":{\"b\":{\"$\":\"x\"}}}", "UTF-8"),
				ContentSerializationBadgerJSON.getInstance()), "b"));

		// the string is encoded as the parser is told: one byte for \u00e9 in ISO-8859-1
		String latin = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><m><b>\u00e9</b></m>";
		assertEquals("\u00e9", text(factory.parseContent(latin,
				ContentSerializationXML.getInstance(), "ISO-8859-1"), "b"));
		// For JSON the encoding argument describes the stream's bytes, so the stream is written in
		// UTF-16 to match and é reads back intact.
		assertEquals("\u00e9", text(factory.parseContent(stream("{\"m\":{\"b\":\"\u00e9\"}}", "UTF-16"),
				ContentSerializationMappedJSON.getInstance(), "UTF-16"), "b"));
	}

	@Test
	public void parseEmptyXmlStreamGivesNull() throws Exception {
		// An empty XML stream is not an error: the factory returns null, so callers must check the
		// result.
		assertNull(factory.parseContent(new ByteArrayInputStream(new byte[0])));
	}

	@Test(expected = IllegalArgumentException.class)
	public void parseNullStringFails() throws Exception {
		// A null string is refused with IllegalArgumentException rather than an IOException.
		factory.parseContent((String) null);
	}

	@Test
	public void parseMalformedFails() throws Exception {
		try {
			// The unquoted attribute value makes this malformed, and the parse error surfaces as
			// IOException.
			factory.parseContent("<m a=1/>");
			fail("malformed xml");
		}
		catch (IOException expected) {}
		try {
			// JSON cut off after its first key fails with IOException as well.
			factory.parseContent("{\"m\"", ContentSerializationMappedJSON.getInstance());
			fail("malformed json");
		}
		catch (IOException expected) {}
	}

	@Test
	public void serializeContent() throws Exception {
		Content parsed = factory.parseContent(XML);
		assertEquals(XML, parsed.toXML());
		// toString gives the same XML as toXML.
		assertEquals(XML, parsed.toString());

		// a part inside the document element is serialized alone, then put back in its place
		Content root = factory.parseContent("<r><m><b>x</b></m><n/></r>");
		((Document) factory).appendChild(root);
		// part is the m element inside r, and its JSON holds only m, not r.
		Content part = (Content) root.getFirstChild();
		assertEquals("{\"m\":{\"b\":\"x\"}}", part.serializeContent(ContentSerializationMappedJSON.getInstance()));
		assertEquals("{\"m\":{\"b\":{\"$\":\"x\"}}}", part.serializeContent(ContentSerializationBadgerJSON.getInstance()));
		// After serializing, the tree is untouched: root is still the document element and part
		// still sits under root before n. root's XML matches the input except that the empty n is
		// written as <n />.
		assertSame(root, ((Document) factory).getDocumentElement());
		assertSame(root, part.getParentNode());
		assertEquals("n", part.getNextSibling().getLocalName());
		assertEquals("<r><m><b>x</b></m><n /></r>", root.toXML());
	}

	@Test
	public void documentSerializeWritesNoDoctype() throws Exception {
		Document document = (Document) factory;
		// A null namespace gives an unqualified root, which becomes the document element.
		document.appendChild(factory.createContent(null, "root"));
		assertNull(document.getDoctype());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((OMDocument) document).serialize(out);
		// The output has the XML declaration and the root and nothing else, since no DOCTYPE was
		// set.
		assertEquals("<?xml version='1.0' encoding='UTF-8'?><root />", out.toString("UTF-8"));
	}

	@Test
	public void createAndImportContent() throws Exception {
		Content created = factory.createContent("urn:t", "p:c");
		// The p prefix of p:c gets its declaration for urn:t on the element itself.
		assertEquals("<p:c xmlns:p=\"urn:t\" />", created.toXML());

		ContentFactory other = (ContentFactory) new OMDOMFactory().getDocument();
		Content source = other.parseContent(XML);
		source.toXML();
		// The import copies into this factory's document, and the source keeps its owner and still
		// serializes to the same XML afterwards.
		Content copy = factory.importContent(source);
		assertSame(factory, copy.getOwnerDocument());
		assertEquals(XML, copy.toXML());
		assertSame(other, source.getOwnerDocument());
		assertEquals(XML, source.toXML());

		// content built up in memory has no reader to copy from
		try {
			other.importContent(created);
			fail("built-up content");
		}
		catch (UnsupportedOperationException expected) {}
	}

	@Test
	public void applicationData() {
		// Application data is an Axiom element too, so its header attributes can be read directly,
		// and mustUnderstand starts out false.
		ApplicationData data = factory.createApplicationData("urn:t", "p:h");
		OMElement element = (OMElement) data;
		assertFalse(data.mustUnderstand());

		data.setRole("urn:role");
		assertEquals("urn:role", data.getRole());
		// Setting the role to null removes the role attribute rather than writing an empty one.
		data.setRole(null);
		assertNull(data.getRole());
		assertNull(element.getAttribute(WSAD.WSAD10.Infoset.ROLE_ATT));

		data.setMustUnderstand(true);
		assertTrue(data.mustUnderstand());
		// mustUnderstand true is stored as the attribute value "true".
		assertEquals("true", element.getAttributeValue(WSAD.WSAD10.Infoset.MUST_UNDERSTAND_ATT));
		data.setMustUnderstand(false);
		assertFalse(data.mustUnderstand());
	}
}
