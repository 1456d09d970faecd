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
import org.aspectj.internal.lang.annotation.ajcDeclareParents;
import org.aspectj.internal.lang.annotation.ajcITD;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.mibetix.open.eoa.aspect.axiom.util.STAXUtils;
import org.mibetix.specification.eoa.component.message.rt.Content;
import org.mibetix.specification.eoa.component.message.rt.ContentSerialization;
import org.mibetix.specification.eoa.component.message.rt.ContentSerializationXML;
import org.mibetix.specification.eoa.ext.feature.ws.appdata.ApplicationData;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

@Aspect
public class ContentFactoryImpl {

	// DocumentImpl is made to implement ContentFactory
	@ajcDeclareParents(targetTypePattern = "org.apache.axiom.om.impl.dom.DocumentImpl", parentTypes = "org.mibetix.specification.eoa.component.message.rt.ContentFactory", isExtends = false)
	void declareParents() {
	}
	
	/**
	 * Adds importContent to DocumentImpl. The source is re-read through its reader into a new
	 * DOM-backed tree, so the result is a copy and the source is left as it was.
	 */
	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "importContent", modifiers = 1)
	public static Content interMethodImportContent(DocumentImpl document,
			Content source) {
		Content result;

		StAXOMBuilder builder = new StAXOMBuilder(new OMDOMFactory(), source
				.getReader());
		// The cast assumes the builder's root element implements DocumentElement; otherwise this
		// throws ClassCastException.
		DocumentElement cpy = (DocumentElement) builder.getDocumentElement();
		// The copy is taken out of the document the builder made for it before this document
		// adopts it.
		cpy.detachFromDocument();
		result = (Content) document.adoptNode((Node) cpy);

		return result;
	}

	/**
	 * Dispatch form: forwards to importContent on the document, so the call resolves through
	 * DocumentImpl.
	 */
	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "importContent", modifiers = 1)
	public static Content interMethodDispatchImportContent(
			DocumentImpl document, Content content) {
		return document.importContent(content);
	}

	/**
	 * Creates a namespaced element and returns it as Content. The cast fails with
	 * ClassCastException if the element type does not implement Content.
	 */
	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "createContent", modifiers = 1)
	public static Content interMethodCreateContent(DocumentImpl document,
			String namespaceURI, String qualifiedName) {
		return (Content) document.createElementNS(namespaceURI, qualifiedName);
	}

	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "createContent", modifiers = 1)
	public static Content interMethodDispatchCreateContent(
			DocumentImpl document, String namespaceURI, String qualifiedName) {
		return document.createContent(namespaceURI, qualifiedName);
	}

	/**
	 * With no serialization or encoding given, the XML serialization and UTF-8 are used.
	 */
	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "parseContent", modifiers = 1)
	public static Content interMethodParseContent(DocumentImpl document,
			InputStream inputStream) throws org.xml.sax.SAXException,
			java.io.IOException {
		// Every parseContent form assumes the document's factory is an OMDOMFactory; any other
		// factory makes this cast throw.
		return STAXUtils.parseContent((OMDOMFactory) document.getOMFactory(),
				inputStream, ContentSerializationXML.getInstance(), "UTF-8");
	}

	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "parseContent", modifiers = 1)
	public static Content interMethodDispatchParseContent(
			DocumentImpl document, InputStream stream) throws SAXException,
			IOException {
		return document.parseContent(stream);
	}

	/**
	 * A null string fails here with IllegalArgumentException instead of reaching the parser.
	 */
	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "parseContent", modifiers = 1)
	public static Content interMethodParseContent(DocumentImpl document,
			String content) throws SAXException, IOException {
		if (content == null)
			throw new IllegalArgumentException("content null");

		// The string is turned into UTF-8 bytes to match the encoding passed to the parser, so the
		// bytes and the declared encoding agree.
		ByteArrayInputStream in = new ByteArrayInputStream(content
				.getBytes("UTF-8"));
		return STAXUtils.parseContent((OMDOMFactory) document.getOMFactory(),
				in, ContentSerializationXML.getInstance(), "UTF-8");
	}

	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "parseContent", modifiers = 1)
	public static Content interMethodDispatchParseContent(
			DocumentImpl document, String content) throws SAXException,
			IOException {
		return document.parseContent(content);
	}

	/**
	 * The caller chooses the serialization, and the encoding stays UTF-8.
	 */
	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "parseContent", modifiers = 1)
	public static Content interMethodParseContent(DocumentImpl document,
			InputStream inputStream, ContentSerialization serialization)
			throws org.xml.sax.SAXException, java.io.IOException {
		return STAXUtils.parseContent((OMDOMFactory) document.getOMFactory(),
				inputStream, serialization, "UTF-8");
	}

	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "parseContent", modifiers = 1)
	public static Content interMethodDispatchParseContent(
			DocumentImpl document, InputStream stream,
			ContentSerialization serialization) throws SAXException, IOException {
		return document.parseContent(stream, serialization);
	}

	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "parseContent", modifiers = 1)
	public static Content interMethodParseContent(DocumentImpl document,
			String content, ContentSerialization serialization)
			throws SAXException, IOException {
		if (content == null)
			throw new IllegalArgumentException("content null");

		ByteArrayInputStream in = new ByteArrayInputStream(content
				.getBytes("UTF-8"));
		return STAXUtils.parseContent((OMDOMFactory) document.getOMFactory(),
				in, serialization, "UTF-8");
	}

	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "parseContent", modifiers = 1)
	public static Content interMethodDispatchParseContent(
			DocumentImpl document, String content,
			ContentSerialization serialization) throws SAXException,
			IOException {
		return document.parseContent(content, serialization);
	}

	/**
	 * Both the serialization and the encoding come from the caller and are passed through
	 * unchanged.
	 */
	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "parseContent", modifiers = 1)
	public static Content interMethodParseContent(DocumentImpl document,
			InputStream inputStream, ContentSerialization serialization,
			String encoding) throws org.xml.sax.SAXException,
			java.io.IOException {
		return STAXUtils.parseContent((OMDOMFactory) document.getOMFactory(),
				inputStream, serialization, encoding);
	}

	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "parseContent", modifiers = 1)
	public static Content interMethodDispatchParseContent(
			DocumentImpl document, InputStream stream,
			ContentSerialization serialization, String encoding)
			throws SAXException, IOException {
		return document.parseContent(stream, serialization, encoding);
	}

	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "parseContent", modifiers = 1)
	public static Content interMethodParseContent(DocumentImpl document,
			String content, ContentSerialization serialization, String encoding)
			throws SAXException, IOException {
		if (content == null)
			throw new IllegalArgumentException("content null");

		// The string is encoded with the same encoding the parser is told to expect. For example,
		// é is two bytes in UTF-8 but one in ISO-8859-1. An unknown name throws
		// UnsupportedEncodingException, which is an IOException.
		ByteArrayInputStream in = new ByteArrayInputStream(content
				.getBytes(encoding));
		return STAXUtils.parseContent((OMDOMFactory) document.getOMFactory(),
				in, serialization, encoding);
	}

	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "parseContent", modifiers = 1)
	public static Content interMethodDispatchParseContent(
			DocumentImpl document, String content,
			ContentSerialization serialization, String encoding)
			throws SAXException, IOException {
		return document.parseContent(content, serialization, encoding);
	}

	/**
	 * Works like createContent but casts the new element to ApplicationData, with the same
	 * ClassCastException risk.
	 */
	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "createApplicationData", modifiers = 1)
	public static ApplicationData interMethodCreateApplicationData(
			DocumentImpl document, String namespaceURI, String qualifiedName) {
		return (ApplicationData) document.createElementNS(namespaceURI,
				qualifiedName);
	}

	@ajcITD(targetType = "org.apache.axiom.om.impl.dom.DocumentImpl", name = "createApplicationData", modifiers = 1)
	public static ApplicationData interMethodDispatchCreateApplicationData(
			DocumentImpl document, String namespaceURI, String qualifiedName) {
		return document.createApplicationData(namespaceURI, qualifiedName);
	}
	
	// Document
	
	@Around(value = "execution(DocumentType org.apache.axiom.om.impl.dom.DocumentImpl.getDoctype())", argNames = "aroundClosure")
	public DocumentType aroundGetDoctype( final AroundClosure aroundClosure) {
		// Documents never report a doctype, and the original getDoctype is not run.
		return null;
	}
	
	
	/**
	 * Replaces serialize entirely, and the original body never runs. The stream and format are
	 * wrapped in an MTOMXMLStreamWriter and written by STAXUtils.
	 */
	@Around(value = "(execution(void DocumentImpl.serialize(OutputStream, OMOutputFormat)) && (args(out, format) && this(d)))", argNames = "d,out,format,aroundClosure")
	public void aroundSerializeStream(final DocumentImpl d, final java.io.OutputStream out, final org.apache.axiom.om.OMOutputFormat format,
			final AroundClosure aroundClosure)
			throws javax.xml.stream.XMLStreamException {
		// The last argument is true for the serialize forms and false for the serializeAndConsume
		// forms.
		STAXUtils.serializeDocument(d, new MTOMXMLStreamWriter(out, format), true);
	}

	@Around(value = "(execution(void DocumentImpl.serialize(XMLStreamWriter)) && (args(writer) && this(d)))", argNames = "d,writer,aroundClosure")
	public void aroundSerializeWriter(final DocumentImpl d, final javax.xml.stream.XMLStreamWriter writer,
			final AroundClosure aroundClosure)
			throws javax.xml.stream.XMLStreamException {
		STAXUtils.serializeDocument(d, new MTOMXMLStreamWriter(writer), true);
	}

	/**
	 * Consuming variant: the same path as serialize, but the flag passed is false.
	 */
	@Around(value = "(execution(void DocumentImpl.serializeAndConsume(OutputStream, OMOutputFormat)) && (args(out, format) && this(d)))", argNames = "d,out,format,aroundClosure")
	public void aroundSerializeAndConsumeStream(final DocumentImpl d, final java.io.OutputStream out, final org.apache.axiom.om.OMOutputFormat format, final AroundClosure aroundClosure) 
			throws javax.xml.stream.XMLStreamException {
		
		STAXUtils.serializeDocument(d, new MTOMXMLStreamWriter(out, format), false);
	}

	@Around(value = "(execution(void DocumentImpl.serializeAndConsume(XMLStreamWriter)) && (args(writer) && this(d)))", argNames = "d,writer,aroundClosure")
	public void aroundSerializeAndConsumeWriter(final DocumentImpl d, final javax.xml.stream.XMLStreamWriter writer, final AroundClosure aroundClosure)
			throws javax.xml.stream.XMLStreamException {
		
		STAXUtils.serializeDocument(d, new MTOMXMLStreamWriter(writer), false);
	}

	/**
	 * The internal forms hand the writer to STAXUtils as it is, without wrapping it in an
	 * MTOMXMLStreamWriter.
	 */
	@Around(value = "(execution(void DocumentImpl.internalSerialize(XMLStreamWriter)) && (args(writer) && this(d)))", argNames = "d,writer,aroundClosure")
	public void aroundInternalSerializeWriter(final DocumentImpl d, final javax.xml.stream.XMLStreamWriter writer, final AroundClosure aroundClosure) 
			throws javax.xml.stream.XMLStreamException {
		
		STAXUtils.serializeDocument(d, writer, true);
	}

	
	@Around(value = "(execution(void DocumentImpl.internalSerializeAndConsume(XMLStreamWriter)) && (args(writer) && this(d)))", argNames = "d,writer,aroundClosure")
	public void aroundInternalSerializeAndConsumeWriter(final DocumentImpl d, final javax.xml.stream.XMLStreamWriter writer, final AroundClosure aroundClosure) 
			throws javax.xml.stream.XMLStreamException {
		
		STAXUtils.serializeDocument(d, writer, false);
	}
	
	/**
	 * The Proceed helpers run the intercepted method through the closure, passing the bound target
	 * and arguments in argNames order.
	 */
	static DocumentType aroundGetDoctypeProceed(
			final AroundClosure aroundClosure) throws Throwable {
		return (DocumentType) aroundClosure.run(new Object[0]);
	}
	
	static void aroundSerializeStreamProceed(final DocumentImpl d, final java.io.OutputStream out, final org.apache.axiom.om.OMOutputFormat format,
			final AroundClosure aroundClosure)
			throws Throwable {
				Conversions.voidValue(aroundClosure.run(new Object[] {d, out, format}));
			}

	static void aroundSerializeWriterProceed(final DocumentImpl d, final javax.xml.stream.XMLStreamWriter writer,
			final AroundClosure aroundClosure)
			throws Throwable {
				Conversions.voidValue(aroundClosure.run(new Object[] {d, writer}));
			}

	static void aroundSerializeAndConsumeStreamProceed(final DocumentImpl d, final java.io.OutputStream out, final org.apache.axiom.om.OMOutputFormat format, final AroundClosure aroundClosure) 
			throws Throwable {
				Conversions.voidValue(aroundClosure.run(new Object[] {d, out, format}));
			}

	static void aroundSerializeAndConsumeWriterProceed(final DocumentImpl d, final javax.xml.stream.XMLStreamWriter writer, final AroundClosure aroundClosure)
			throws Throwable {
				Conversions.voidValue(aroundClosure.run(new Object[] {d, writer}));
			}



	static void aroundInternalSerializeWriterProceed(final DocumentImpl d, final javax.xml.stream.XMLStreamWriter writer, final AroundClosure aroundClosure) throws Throwable {
				Conversions.voidValue(aroundClosure.run(new Object[] {d, writer}));
			}

	
	static void aroundInternalSerializeAndConsumeWriterProceed(final DocumentImpl d, final javax.xml.stream.XMLStreamWriter writer, final AroundClosure aroundClosure) throws Throwable {
				Conversions.voidValue(aroundClosure.run(new Object[] {d, writer}));
			}

	
	
	/**
	 * If creating the singleton throws, the cause is kept here so aspectOf can report it.
	 */
	private static Throwable initFailureCause;

	static {
		try {
			postClinit();
		} catch (Throwable th) {
			initFailureCause = th;
		}
	} 

	/**
	 * Throws NoAspectBoundException with the stored cause when the static initializer did not
	 * create the singleton.
	 */
	public static ContentFactoryImpl aspectOf() {
		
		if (ContentFactoryImpl.perSingletonInstance == null)
			throw new NoAspectBoundException(
					"org_mibetix_open_eoa_aspect_axiom_ContentFactoryImpl",
					initFailureCause);
		return perSingletonInstance;

	}

	/**
	 * Returns false when singleton creation failed.
	 */
	public static boolean hasAspect() {
		
		if (ContentFactoryImpl.perSingletonInstance == null)
			return false;
		return true;

	}

	private static void postClinit() {
		perSingletonInstance = (new ContentFactoryImpl());

	}

	public ContentFactoryImpl() {

	}

	public static ContentFactoryImpl perSingletonInstance;

}
