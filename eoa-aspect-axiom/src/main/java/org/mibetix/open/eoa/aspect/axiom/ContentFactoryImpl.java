/*
 * Lets Axiom's DOM DocumentImpl act as a ContentFactory: inter-type methods create, import and
 * parse Content elements, and around advice replaces its doctype lookup and its serialization.
 * Every parseContent overload ends in STAXUtils.parseContent with the document's own OMDOMFactory.
 * When those arguments are omitted, the overloads default to ContentSerializationXML and UTF-8.
 * Each serialize, serializeAndConsume and internal variant is routed to
 * STAXUtils.serializeDocument, passing true for the serialize forms and false for the consume
 * forms.
 */
package org.mibetix.open.eoa.aspect.axiom;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMOutputFormat;
import org.apache.axiom.om.impl.MTOMXMLStreamWriter;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axiom.om.impl.dom.DocumentImpl;
import org.apache.axiom.om.impl.dom.factory.OMDOMFactory;
import org.mibetix.open.eoa.aspect.axiom.util.STAXUtils;
import org.mibetix.specification.eoa.component.message.rt.Content;
import org.mibetix.specification.eoa.component.message.rt.ContentSerialization;
import org.mibetix.specification.eoa.component.message.rt.ContentSerializationXML;
import org.mibetix.specification.eoa.ext.feature.ws.appdata.ApplicationData;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public aspect ContentFactoryImpl {

	// DocumentImpl is made to implement ContentFactory
	declare parents: DocumentImpl implements org.mibetix.specification.eoa.component.message.rt.ContentFactory;
	
	// Rebuilds source from its reader into a tree made by a fresh OMDOMFactory, then moves that
	// tree's root into this document; the cast to DocumentElement throws ClassCastException unless
	// the built element type implements that interface.
	public Content DocumentImpl.importContent(
			Content source) {
		Content result;

		StAXOMBuilder builder = new StAXOMBuilder(new OMDOMFactory(), source
				.getReader());
		DocumentElement cpy = (DocumentElement) builder.getDocumentElement();
		// The root is detached from the builder's own document first, and adoptNode then takes it
		// into this one.
		cpy.detachFromDocument();
		result = (Content) this.adoptNode((Node) cpy);

		return result;
	}

	public Content DocumentImpl.createContent(
			String namespaceURI, String qualifiedName) {
		// The returned DOM element is cast to Content, so the element class must implement
		// Content; createApplicationData below does the same for ApplicationData.
		return (Content) this.createElementNS(namespaceURI, qualifiedName);
	}

	public Content DocumentImpl.parseContent(
			InputStream inputStream) throws org.xml.sax.SAXException,
			java.io.IOException {
		return STAXUtils.parseContent((OMDOMFactory) this.getOMFactory(),
				inputStream, ContentSerializationXML.getInstance(), "UTF-8");
	}

	public Content DocumentImpl.parseContent(
			String content) throws SAXException, IOException {
		// String overloads reject null here with IllegalArgumentException, while the stream
		// overloads pass their argument on unchecked.
		if (content == null)
			throw new IllegalArgumentException("content null");

		// The string is encoded as UTF-8, matching the encoding named to the parser.
		ByteArrayInputStream in = new ByteArrayInputStream(content
				.getBytes("UTF-8"));
		return STAXUtils.parseContent((OMDOMFactory) this.getOMFactory(),
				in, ContentSerializationXML.getInstance(), "UTF-8");
	}

	public Content DocumentImpl.parseContent(
			InputStream inputStream, ContentSerialization serialization)
			throws org.xml.sax.SAXException, java.io.IOException {
		return STAXUtils.parseContent((OMDOMFactory) this.getOMFactory(),
				inputStream, serialization, "UTF-8");
	}

	public Content DocumentImpl.parseContent(
			String content, ContentSerialization serialization)
			throws SAXException, IOException {
		if (content == null)
			throw new IllegalArgumentException("content null");

		ByteArrayInputStream in = new ByteArrayInputStream(content
				.getBytes("UTF-8"));
		return STAXUtils.parseContent((OMDOMFactory) this.getOMFactory(),
				in, serialization, "UTF-8");
	}

	public Content DocumentImpl.parseContent(
			InputStream inputStream, ContentSerialization serialization,
			String encoding) throws org.xml.sax.SAXException,
			java.io.IOException {
		return STAXUtils.parseContent((OMDOMFactory) this.getOMFactory(),
				inputStream, serialization, encoding);
	}

	public Content DocumentImpl.parseContent(
			String content, ContentSerialization serialization, String encoding)
			throws SAXException, IOException {
		if (content == null)
			throw new IllegalArgumentException("content null");

		// The same encoding name both encodes the string and tells the parser how to read it; an
		// unknown name makes getBytes throw UnsupportedEncodingException, which is an IOException.
		ByteArrayInputStream in = new ByteArrayInputStream(content
				.getBytes(encoding));
		return STAXUtils.parseContent((OMDOMFactory) this.getOMFactory(),
				in, serialization, encoding);
	}

	public ApplicationData DocumentImpl.createApplicationData(
			String namespaceURI, String qualifiedName) {
		return (ApplicationData) this.createElementNS(namespaceURI,
				qualifiedName);
	}

	
	// Document
	
	DocumentType around(): execution(DocumentType org.apache.axiom.om.impl.dom.DocumentImpl.getDoctype()) {
		// getDoctype always yields null, whatever DOCTYPE the document was parsed from.
		return null;
	}
	
	
	void around(final DocumentImpl d, final java.io.OutputStream out, final org.apache.axiom.om.OMOutputFormat format)
			throws javax.xml.stream.XMLStreamException
			: (execution(void DocumentImpl.serialize(OutputStream, OMOutputFormat)) && (args(out, format) && this(d))) {
		// Stream-based serialization wraps the output stream and format in an MTOMXMLStreamWriter
		// before writing.
		STAXUtils.serializeDocument(d, new MTOMXMLStreamWriter(out, format), true);
	}

	void around(final DocumentImpl d, final javax.xml.stream.XMLStreamWriter writer)
			throws javax.xml.stream.XMLStreamException
			: (execution(void DocumentImpl.serialize(XMLStreamWriter)) && (args(writer) && this(d))) {
		// The writer-based public form also puts a fresh MTOMXMLStreamWriter around the caller's
		// writer.
		STAXUtils.serializeDocument(d, new MTOMXMLStreamWriter(writer), true);
	}

	void around(final DocumentImpl d, final java.io.OutputStream out, final org.apache.axiom.om.OMOutputFormat format)
			throws javax.xml.stream.XMLStreamException
			: (execution(void DocumentImpl.serializeAndConsume(OutputStream, OMOutputFormat)) && (args(out, format) && this(d))) {
		
		// Consuming variants differ from their serialize counterparts only in passing false.
		STAXUtils.serializeDocument(d, new MTOMXMLStreamWriter(out, format), false);
	}

	void around(final DocumentImpl d, final javax.xml.stream.XMLStreamWriter writer)
			throws javax.xml.stream.XMLStreamException
			: (execution(void DocumentImpl.serializeAndConsume(XMLStreamWriter)) && (args(writer) && this(d))) {
		
		STAXUtils.serializeDocument(d, new MTOMXMLStreamWriter(writer), false);
	}

	void around(final DocumentImpl d, final javax.xml.stream.XMLStreamWriter writer)
			throws javax.xml.stream.XMLStreamException
			: (execution(void DocumentImpl.internalSerialize(XMLStreamWriter)) && (args(writer) && this(d))) {
		
		// The internal variants write to the given writer directly, without an MTOMXMLStreamWriter
		// wrapper.
		STAXUtils.serializeDocument(d, writer, true);
	}

	
	void around(final DocumentImpl d, final javax.xml.stream.XMLStreamWriter writer)
			throws javax.xml.stream.XMLStreamException
			: (execution(void DocumentImpl.internalSerializeAndConsume(XMLStreamWriter)) && (args(writer) && this(d))) {
		
		STAXUtils.serializeDocument(d, writer, false);
	}

}
