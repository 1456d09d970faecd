/*
 * Builds a W3C DOM Document from SAX events. startDocument creates an empty document, and each
 * startElement creates an element that is attached to the document or to the current element and
 * pushed on a stack, which endElement pops. Character data is either appended at once or buffered
 * and flushed as one text node before the next element start, element end or CDATA section, while
 * CDATA events gather their text into a CDATA section node. Prefix mappings collect in a
 * NamespaceSupport context and are written as xmlns attributes on the element that follows, and
 * getDocument returns the tree after parsing.
 */
package org.mibetix.open.eoa.commons.util;

import java.util.Enumeration;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.NamespaceSupport;

public class DOMHandler extends DefaultHandler implements LexicalHandler {


    private DocumentBuilder documentBuilder;
    private Document document;
    private Stack<Element> elementStack;
    private NamespaceSupport namespaceStack;
    /**
     * True when the next startPrefixMapping or startElement must push a namespace context. A
     * prefix mapping that pushes clears it, so its element does not push a second one, and each
     * element start leaves exactly one context for endElement to pop.
     */
    private boolean newContextRequired;
    private boolean insideCDATASection;
    /**
     * Holds the text of the open CDATA section, created fresh at each startCDATA.
     */
    private StringBuilder cdataText;
    private Element currentElement;
    /**
     * Holds adjacent character runs while coalescing, until completeCurrentTextNode turns them
     * into one node.
     */
    private StringBuilder textBuffer;
    private boolean ignoreElementWhitespace;
    private boolean coalesceTextNodes;

    /**
     * ignoreElementWhitespace is checked only when buffered text is flushed, so it has effect only
     * when coalesceTextNodes is true.
     */
    public DOMHandler(boolean ignoreElementWhitespace, boolean coalesceTextNodes) throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        documentBuilder = dbf.newDocumentBuilder();
        elementStack = new Stack<Element>();
        namespaceStack = new NamespaceSupport();
        textBuffer = new StringBuilder();
        this.ignoreElementWhitespace = ignoreElementWhitespace;
        this.coalesceTextNodes = coalesceTextNodes;
    }

    public Document getDocument() {
        return document;
    }

    public boolean isCoalesceTextNodes() {
        return coalesceTextNodes;
    }

    public boolean isIgnoreElementWhitespace() {
        return ignoreElementWhitespace;
    }

    @Override
    public void startDocument() {
        // The first prefix mapping or element of the new document must open the first namespace
        // context.
        document = documentBuilder.newDocument();
        newContextRequired = true;
    }

    @Override
    public void endDocument() {
        // Clears per-parse state so the handler can serve another parse, but keeps the finished
        // document for getDocument.
        elementStack.clear();
        namespaceStack.reset();
        textBuffer = new StringBuilder();
        cdataText = null;
        currentElement = null;
        newContextRequired = false;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // Only the first mapping before an element pushes, so all of that element's declarations
        // share one context.
        if (newContextRequired) {
            namespaceStack.pushContext();
            newContextRequired = false;
        }
        namespaceStack.declarePrefix(prefix, uri);
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes) throws SAXException {
        if (newContextRequired) {
            namespaceStack.pushContext();
        }
        // Text buffered for the parent is flushed before the child is attached, keeping document
        // order.
        completeCurrentTextNode();
        Element element = document.createElementNS(namespaceURI, qualifiedName);
        addAttributes(element, attributes);
        addDeclaredNamespaces(element);
        // The first element becomes the root, and every later one becomes a child of the innermost
        // open element.
        if (document.getDocumentElement() == null) {
            document.appendChild(element);
        } else {
            (currentElement).appendChild(element);
        }
        elementStack.push(element);
        currentElement = element;
        newContextRequired = true;
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        completeCurrentTextNode();
        // After the root closes the stack is empty, currentElement becomes null, and characters
        // then drops any trailing text.
        elementStack.pop();
        currentElement = elementStack.size() == 0
                ? null
                : elementStack.peek();

        // Pops the context that startElement or startPrefixMapping pushed for this element.
        namespaceStack.popContext();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (length == 0) {
            return;
        }
        // text outside of any element is dropped
        if (currentElement == null) {
            return;
        }
        // CDATA text takes precedence over coalescing and is kept apart from the text buffer.
        if (insideCDATASection) {
            cdataText.append(new String(ch, start, length));
        } else if (coalesceTextNodes) {
            textBuffer.append(ch, start, length);
        } else {
            // Without coalescing, each characters callback becomes its own node, so one run of
            // text may end up split across several nodes, depending on how the parser delivers it.
            Text text = document.createTextNode(new String(ch, start, length));
            (currentElement).appendChild(text);
        }
    }

    public void startDTD(String name, String publicId, String systemId) throws org.xml.sax.SAXException {
        // A document whose DTD events reach this handler aborts the parse here, and entity events
        // below do the same.
        throw new UnsupportedOperationException("startDTD");
    }

    public void endDTD() throws org.xml.sax.SAXException {
        throw new UnsupportedOperationException("endDTD");
    }

    public void startEntity(String name) throws org.xml.sax.SAXException {
        throw new UnsupportedOperationException("startEntity");
    }

    public void endEntity(String name) throws org.xml.sax.SAXException {
        throw new UnsupportedOperationException("endEntity");
    }

    public void startCDATA() throws org.xml.sax.SAXException {
        // Buffered text comes before the section, keeping document order.
        completeCurrentTextNode();
        insideCDATASection = true;
        cdataText = new StringBuilder();
    }

    public void endCDATA() throws org.xml.sax.SAXException {
        insideCDATASection = false;
        // An empty section still yields an empty CDATA node on the current element.
        Node cdata = document.createCDATASection(cdataText.toString());
        currentElement.appendChild(cdata);
    }

    public void comment(char ch[], int start, int length) throws org.xml.sax.SAXException {
        //ignore comments
    }

    private void completeCurrentTextNode() {
        if (textBuffer.length() == 0) {
            return;
        }
        if (ignoreElementWhitespace) {
            // For example, buffered "\n  " between tags is dropped, while " a " is kept whole,
            // whitespace included.
            boolean whitespace = true;
            int size = textBuffer.length();
            for (int i = 0; i < size; i++) {
                if (!Character.isWhitespace(textBuffer.charAt(i))) {
                    whitespace = false;
                    break;
                }
            }
            if (!whitespace) {
                Text text = document.createTextNode(textBuffer.toString());
                (currentElement).appendChild(text);
            }
        } else {
            Text text = document.createTextNode(textBuffer.toString());
            (currentElement).appendChild(text);
        }
        // The buffer is emptied whether or not a node was created.
        textBuffer.setLength(0);
    }

    private void addDeclaredNamespaces(Element element) {
        // Only prefixes declared in the current context, that is for this element, are returned;
        // the default namespace has the empty prefix and becomes a plain xmlns attribute.
        Enumeration<?> enumeration = namespaceStack.getDeclaredPrefixes();
        while (enumeration.hasMoreElements()) {
            String prefix = (String) enumeration.nextElement();
            String uri = namespaceStack.getURI(prefix);
            if (prefix.equals("")) {
                element.setAttribute("xmlns", uri);
            } else {
                element.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + prefix, uri);
            }
        }
    }

    private void addAttributes(Element element, Attributes attributes) {
        int size = attributes.getLength();
        for (int i = 0; i < size; i++) {
            String attributeQName = attributes.getQName(i);

            // we already took care about it in the prefix mapping step
            if (!attributeQName.startsWith("xmlns")) {
                String namespaceURI = attributes.getURI(i);
                String qualifiedName = attributes.getQName(i);
                String value = attributes.getValue(i);
                // Attributes with no namespace URI use the non-namespace setter.
                if (namespaceURI.equals("")) {
                    element.setAttribute(qualifiedName, value);
                } else {
                    element.setAttributeNS(namespaceURI, qualifiedName, value);
                }
            }
        }
    }

}
