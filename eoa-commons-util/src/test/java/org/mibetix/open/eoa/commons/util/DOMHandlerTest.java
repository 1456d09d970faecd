/*
 * Checks DOMHandler by running a namespace-aware JAXP reader over short strings and inspecting the
 * DOM it builds. parse registers one handler as both content handler and lexical handler. Two
 * flags are under test: ignoreWhitespace drops whitespace-only text and coalesce merges adjacent
 * character events.
 */
package org.mibetix.open.eoa.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DOMHandlerTest {

    private static Document parse(String xml, boolean ignoreWhitespace, boolean coalesce) throws Exception {
        DOMHandler handler = new DOMHandler(ignoreWhitespace, coalesce);
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        XMLReader reader = spf.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        // Registering as lexical handler is what lets CDATA boundaries, comments and DTD events
        // reach the handler.
        reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
        reader.parse(new InputSource(new StringReader(xml)));
        return handler.getDocument();
    }

    @Test
    public void buildsNamespacedNestedElements() throws Exception {
        // A prefixed and a default namespace are mixed, so element namespaces come from both
        // declarations and the qty attribute from the prefix.
        Document doc = parse("<o:order xmlns:o='urn:o' xmlns='urn:i' id='42'><item o:qty='2'><o:leaf/></item></o:order>", true, true);
        Element root = doc.getDocumentElement();
        assertEquals("urn:o", root.getNamespaceURI());
        assertEquals("o", root.getPrefix());
        // Namespace declarations are kept as attributes: the default one as plain xmlns, the
        // prefixed one in the xmlns namespace.
        assertEquals("urn:i", root.getAttribute("xmlns"));
        assertEquals("urn:o", root.getAttributeNS("http://www.w3.org/2000/xmlns/", "o"));
        assertEquals("42", root.getAttribute("id"));
        Element item = (Element) root.getFirstChild();
        assertEquals("urn:i", item.getNamespaceURI());
        assertEquals("2", item.getAttributeNS("urn:o", "qty"));
        // declarations stay on the element that made them
        assertEquals(1, item.getAttributes().getLength());
        Element leaf = (Element) item.getFirstChild();
        assertEquals("urn:o", leaf.getNamespaceURI());
        // getTagName keeps the prefix as written in the source.
        assertEquals("o:leaf", leaf.getTagName());
    }

    @Test
    public void keepsCDATAAndDropsComments() throws Exception {
        Element root = parse("<r><!-- c --><![CDATA[<x> & y]]></r>", false, true).getDocumentElement();
        // The comment is dropped and only the CDATA section is left, its value the raw text with <
        // and & unescaped.
        assertEquals(1, root.getChildNodes().getLength());
        assertEquals(Node.CDATA_SECTION_NODE, root.getFirstChild().getNodeType());
        assertEquals("<x> & y", root.getFirstChild().getNodeValue());

        // coalesced text before a CDATA section stays before it
        root = parse("<r>a<![CDATA[b]]>c</r>", false, true).getDocumentElement();
        // Three children result: text "a", the CDATA "b", then text "c".
        assertEquals("a", root.getFirstChild().getNodeValue());
        assertEquals(Node.CDATA_SECTION_NODE, root.getChildNodes().item(1).getNodeType());
        assertEquals("c", root.getLastChild().getNodeValue());
    }

    @Test
    public void handlesWhitespaceAndCoalescing() throws Exception {
        // &#38; is a character reference and is accepted, while the named reference &amp; is
        // refused in refusesDTDAndEntities.
        String xml = "<r>\n  <a> a&#38;b </a>\n</r>";
        Element root = parse(xml, true, true).getDocumentElement();
        // Both newline-and-indent text nodes go and only a is left. Its text keeps the spaces
        // around a&b because that text is not only whitespace.
        assertEquals(1, root.getChildNodes().getLength());
        assertEquals(1, root.getFirstChild().getChildNodes().getLength());
        assertEquals(" a&b ", root.getFirstChild().getTextContent());

        root = parse(xml, false, true).getDocumentElement();
        // Without ignoreWhitespace, r holds the leading whitespace, a, and the trailing
        // whitespace.
        assertEquals(3, root.getChildNodes().getLength());
        assertEquals("\n  ", root.getFirstChild().getNodeValue());

        // without coalescing each characters event is a text node of its own
        root = parse(xml, true, false).getDocumentElement();
        // Here a is the second child, so the leading whitespace text is kept when coalescing is
        // off.
        Node a = root.getChildNodes().item(1);
        assertEquals(" a&b ", a.getTextContent());
        // There are three text nodes because the reader delivers the text around the character
        // reference as separate events.
        assertEquals(3, a.getChildNodes().getLength());
    }

    @Test
    public void refusesDTDAndEntities() throws Exception {
        // Both a DOCTYPE with an internal subset and a named entity reference make the handler
        // throw UnsupportedOperationException out of parse.
        assertThrows(UnsupportedOperationException.class, () -> parse("<!DOCTYPE r [<!ELEMENT r EMPTY>]><r/>", true, true));
        assertThrows(UnsupportedOperationException.class, () -> parse("<r>a&amp;b</r>", true, true));
    }
}
