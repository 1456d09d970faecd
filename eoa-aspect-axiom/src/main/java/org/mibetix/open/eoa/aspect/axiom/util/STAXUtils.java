/*
 * Creates StAX readers and writers for XML, mapped JSON and BadgerFish JSON, and uses them to turn
 * streams into DOM-backed Axiom content and content back into strings. Each factory is built once
 * per serialization under a class lock and kept in a static map. JSON serialization temporarily
 * makes the content its document's root through adjustContext, writes the whole document through
 * an MTOM writer, and undoes the move with restoreContext in a finally block. Parsing builds the
 * tree with a fresh instance of the caller's factory class, then moves the root into the caller
 * factory's document.
 */
package org.mibetix.open.eoa.aspect.axiom.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.sax.SAXSource;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.impl.MTOMXMLStreamWriter;
import org.apache.axiom.om.impl.OMNodeEx;
import org.apache.axiom.om.impl.builder.StAXBuilder;
import org.apache.axiom.om.impl.dom.DocumentImpl;
import org.apache.axiom.om.impl.dom.factory.OMDOMFactory;
import org.mibetix.open.eoa.aspect.axiom.DocumentElement;
import org.mibetix.open.eoa.aspect.axiom.ParsedContent;
import org.mibetix.specification.eoa.component.message.rt.Content;
import org.mibetix.specification.eoa.component.message.rt.ContentSerialization;
import org.mibetix.specification.eoa.component.message.rt.ContentSerializationXML;
import org.mibetix.specification.eoa.ext.message.ContentSerializationBadgerJSON;
import org.mibetix.specification.eoa.ext.message.ContentSerializationJSON;
import org.mibetix.specification.eoa.ext.message.ContentSerializationMappedJSON;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class STAXUtils {

  /**
   * Serialization singletons used as map keys; the factory lookups compare against them with
   * equals to decide which factory to build.
   */
  private static ContentSerialization
      XML = ContentSerializationXML.getInstance(),
      MAPPED_JSON =  ContentSerializationMappedJSON.getInstance(),
      BADGER_JSON =  ContentSerializationBadgerJSON.getInstance();

  /**
   * Class names are loaded reflectively through the context class loader. EOF_EXCEPTION is matched
   * by name against the cause of a parse failure, so an empty XML stream yields null instead of an
   * error.
   */
  private static final String
      XML_INPUT_CLASS = "com.ctc.wstx.stax.WstxInputFactory",
      XML_OUTPUT_CLASS = "com.ctc.wstx.stax.WstxOutputFactory",
      EOF_EXCEPTION = "com.ctc.wstx.exc.WstxEOFException";

  /**
   * One input factory per serialization, read and written only inside the synchronized
   * getXMLInputFactory.
   */
  private static Map<ContentSerialization, XMLInputFactory>
      inputFactories =  new HashMap<>();
  /**
   * One output factory per serialization, read and written only inside the synchronized
   * getXMLOutputFactory.
   */
  private static Map<ContentSerialization, XMLOutputFactory>
      outputFactories =  new HashMap<>();

  /**
   * @param in InputStream to parse into content.
   * @return XMLStreamReader reading the in stream as XML.
   * @throws XMLStreamException
   */
  public static XMLStreamReader createXMLStreamReader(
      InputStream in,
      String encoding)
      throws XMLStreamException {

    // Defaults the format to XML; the factory is created on first use and reused after that.
    return STAXUtils.createXMLStreamReader(
      STAXUtils.XML,
      in,
      encoding);
  }

  /**
   * @param ser format used to read document data from the stream.
   * @param in StreamInput to parse into content.
   * @param encoding
   * @return XMLStreamReader reading the in stream in the given format.
   * @throws XMLStreamException
   */
  public static XMLStreamReader createXMLStreamReader(
      ContentSerialization ser,
      InputStream in,
      String encoding)
      throws XMLStreamException {

    // An unsupported serialization throws IllegalArgumentException from the factory lookup before
    // anything is read.
    return STAXUtils.getXMLInputFactory(ser)
      .createXMLStreamReader(in,encoding);
  }

  /**
   * @param out OutputStream to write content as data
   * @param encoding String containing valid charset as defined by
   * <a href="http://www.iana.org/assignments/character-sets">http://www.iana.org/assignments/character-sets</a>
   * @return XMLStreamWriter for the content and encoding.
   * @throws XMLStreamException
   */
  public static XMLStreamWriter createXMLStreamWriter(
      OutputStream out,
      String encoding)
      throws XMLStreamException {

    return STAXUtils.createXMLStreamWriter(
        STAXUtils.XML,
        out,
        encoding);
  }

  /**
   * @param ser format used to write document data to the stream.
   * @param out OutputStream to write content as data
   * @param encoding String containing valid charset as defined by
   * <a href="http://www.iana.org/assignments/character-sets">http://www.iana.org/assignments/character-sets</a>
   * @return XMLStreamWriter for the content and encoding.
   * @throws XMLStreamException
   */
  public static XMLStreamWriter createXMLStreamWriter(
      ContentSerialization ser,
      OutputStream out,
      String encoding)
      throws XMLStreamException {

    // The writer comes from the factory cached for ser, which is created on the first call for
    // that format.
    return STAXUtils.getXMLOutputFactory(ser)
        .createXMLStreamWriter(
            out,
            encoding);
  }

  /** Makes the content the document element of its owner document.
   * The current document element, the part accessor and the next
   * sibling are captured so that restoreContext can put them back.
   *
   * @param content to process
   * @return ContextInfo from the content
   */
  public static ContextInfo adjustContext(
          Content content) {

    // Build the parent fully before its children are captured.
    Node partAccessor =
      content.getParentNode();
    // Content without a parent records a null part accessor, and restoreContext then leaves it
    // detached.
    if(partAccessor != null){
      ((OMNode)partAccessor).build();
    }

    // Read after the build so that it reflects the full child list; restoreContext inserts before
    // it, or appends at the end when it is null.
    Node nextSibling = content.getNextSibling();
    // Root and positions are captured before any detaching, so the ContextInfo describes the tree
    // as it was.
    Document ownerDocument = content.getOwnerDocument();
    Element documentElement =
      ownerDocument.getDocumentElement();

    ContextInfo contextInfo =
        new ContextInfo(
            documentElement,
            partAccessor,
            nextSibling);

    // Order matters: the old root is taken off the document first, then the content is removed
    // from its parent, and only then is the content attached as the document element.
    if(documentElement != null){
      ((DocumentElement)documentElement).detachFromDocument();
    }
    if(content.getParentNode() != null){
      ((OMElement)content).detach();
    }

    ((DocumentElement)content).attachToDocument();

    return contextInfo;
  }

  /**
   * Reverses adjustContext. It takes the content off the document root, puts the saved root back,
   * then reinserts the content under its old parent before the saved sibling. It must be given the
   * ContextInfo that adjustContext returned for the same content.
   */
  public static void restoreContext(
      ContextInfo contextInfo,
      Content content){

    ((DocumentElement)content).detachFromDocument();
    Element documentElement = contextInfo.getDocumentElement();
    if(documentElement != null){
      ((DocumentElement)documentElement).attachToDocument();
    }
    Node partAccessor = contextInfo.getPartAccessor();
    if(partAccessor != null){
      partAccessor.insertBefore(
          content,
          contextInfo.getNextSibling());
    }
  }

  /**
   * Parses the stream into Content owned by factory's document. XML goes through a SAXSource so
   * that the InputSource carries the encoding, while JSON goes straight to the Jettison reader.
   * Returns null only for an XML stream whose failure cause is the end-of-file exception; any
   * other serialization throws IllegalArgumentException.
   */
  public static Content parseContent(
      OMDOMFactory factory,
      InputStream inputStream,
      ContentSerialization serialization,
      String encoding)
      throws
      SAXException,
      IOException {

    Content ret = null;

    if(serialization instanceof ContentSerializationXML){
      try{
        InputSource source = new InputSource(inputStream);
        source.setEncoding(encoding);
        XMLStreamReader parser =
            STAXUtils.getXMLInputFactory(serialization)
            .createXMLStreamReader(new SAXSource(source));
        // The builder works in a new instance of the caller's factory class, which needs an
        // accessible no-arg constructor; a failure here is caught and rethrown as IOException.
        OMDOMFactory newFactory = factory.getClass().newInstance();

        StAXBuilder builder = new ContentBuilder(newFactory, parser);
        DocumentElement documentElement =
            (DocumentElement)builder.getDocumentElement();
        // Detaching leaves the root without a document, so setOwnerDocument can move it into
        // factory's document; the value returned from that call is the result.
        documentElement.detachFromDocument();
        ret =
         ((ParsedContent)documentElement).setOwnerDocument(factory.getDocument());
      }catch(Throwable th){
        // An empty stream yields no content.
        Throwable cause = th.getCause();
        // Only a failure whose direct cause is the configured EOF exception class counts as empty
        // input. Any other failure, including one with no cause, becomes an IOException that
        // carries only the message.
        if(cause != null &&
            cause.getClass().getName().equals(STAXUtils.EOF_EXCEPTION)){
          ret = null;
        }else{
          throw new IOException("Error reading message. "+th.getMessage());
        }
      }
    }else if(serialization instanceof ContentSerializationJSON){
     try{
       XMLStreamReader parser =
           STAXUtils.getXMLInputFactory(serialization)
           .createXMLStreamReader(inputStream,encoding);

       OMDOMFactory newFactory = factory.getClass().newInstance();
       StAXBuilder builder = new ContentBuilder(newFactory, parser);

       DocumentElement documentElement =
           (DocumentElement)builder.getDocumentElement();
       documentElement.detachFromDocument();
       ret =
        ((ParsedContent)documentElement).setOwnerDocument(factory.getDocument());
     }catch(Throwable th){
        // Unlike the XML branch, JSON has no empty-input case, so every failure is rethrown as
        // IOException.
        throw new IOException("Error reading message. "+th.getMessage());
     }
    }else{
      throw new IllegalArgumentException("Error serializing content. "+
          "Unsupported serialization '"+serialization+"'.");
    }

    return ret;
  }

  /**
   * XML output uses the element's own toString. JSON is written through a Jettison writer into a
   * byte buffer, which is decoded with the given encoding. On the JSON path the element must also
   * be Content and DocumentElement, because adjustContext casts it, and failures there become
   * IllegalStateException.
   */
  public static String serializeContent(
      OMElement omElement,
      ContentSerialization serialization,
      String encoding) {

    String ret = null;

    if(serialization instanceof ContentSerializationXML){
      ret = omElement.toString();
    }else if(serialization instanceof ContentSerializationJSON){
      ContextInfo contextInfo = null;
      try{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        XMLStreamWriter writer =
          STAXUtils.getXMLOutputFactory(serialization)
          .createXMLStreamWriter(baos, encoding);

        //  Temporarily make the content the document element so that
        //  serializing the document writes only the content.
        contextInfo = STAXUtils.adjustContext((Content)omElement);

        // serializeDocument casts its writer to MTOMXMLStreamWriter, so the Jettison writer is
        // wrapped here; the wrapper's settings decide whether a start-document is written.
        writer = new MTOMXMLStreamWriter(writer);
        // After adjustContext the element's parent is its owner document, passed here as a
        // DocumentImpl. cache true serializes without consuming the tree, so the element is still
        // complete after it is restored.
        STAXUtils.serializeDocument(
        (DocumentImpl)omElement.getParent(),
        writer,
        true);

        // Decoded with the same encoding name the writer was given; an unknown name throws and is
        // reported as IllegalStateException.
        ret = baos.toString(encoding);

      }catch(Throwable th){
          throw new IllegalStateException("Error writing message. "+th.getMessage());
      }finally{
        // Restoring runs even when writing fails, but only after adjustContext has returned; if
        // the writer could not be created, the tree was never moved.
        if(contextInfo != null){
          STAXUtils.restoreContext(
                contextInfo,
                (Content)omElement);
        }
      }
    }else{
      throw new IllegalArgumentException("Error serializing content. "+
          "Unsupported serialization '"+serialization+"'.");
    }

    return ret;
  }

  /**
   * Returns the cached input factory for ser and creates it on the first request. The method is
   * synchronized on the class, so concurrent first calls build a single factory and the HashMap is
   * never changed concurrently. An unsupported format throws and nothing is cached.
   */
  private static synchronized XMLInputFactory getXMLInputFactory(
      ContentSerialization ser)
      throws XMLStreamException {

    XMLInputFactory factory = STAXUtils.inputFactories.get(ser);

    if(factory == null){
      if(ser.equals(STAXUtils.XML)){
        Class<?> factoryClass;
        // The context class loader must see this class for the calling deployment; failure to load
        // it is reported as IllegalStateException, not as XMLStreamException.
        try{
          factoryClass = Thread.currentThread()
              .getContextClassLoader()
              .loadClass(XML_INPUT_CLASS);
        }catch(ClassNotFoundException cnfe){
          throw new IllegalStateException("Deployment classloader must scope "+
           "factory class "+XML_INPUT_CLASS+" to deployment classpath");
        }
        try{
          factory = (XMLInputFactory)factoryClass.newInstance();
        }catch(Exception ex){
          throw new XMLStreamException("Error instantiating parser factory. "+ex);
        }
        // The XML reader is namespace aware, with validation and DTD support turned off.
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
        factory.setProperty(XMLInputFactory.IS_VALIDATING, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
      } else if(ser.equals(STAXUtils.MAPPED_JSON)){
        org.codehaus.jettison.mapped.Configuration configuration =
                new org.codehaus.jettison.mapped.Configuration();
        // Mapped JSON is set to ignore namespaces, here and in the matching output factory.
        configuration.setIgnoreNamespaces(true);
        factory = new org.codehaus.jettison.mapped.MappedXMLInputFactory(configuration);
      } else if(ser.equals(STAXUtils.BADGER_JSON)){
        factory = new org.codehaus.jettison.badgerfish.BadgerFishXMLInputFactory();
      }else{
        throw new IllegalArgumentException("Error parsing content. "+
            "Unsupported serialization '"+ser+"'.");
      }

      // This is reached only after a factory was built, so a failed attempt leaves no entry and
      // the next call tries again.
      STAXUtils.inputFactories.put(ser, factory);
    }

    return factory;

  }

  /**
   * Output counterpart of getXMLInputFactory, with the same caching, locking and choice of format;
   * the XML writer factory gets no extra properties.
   */
  private static synchronized XMLOutputFactory getXMLOutputFactory(
      ContentSerialization ser)
      throws XMLStreamException {

    XMLOutputFactory factory = STAXUtils.outputFactories.get(ser);

    if(factory == null){
      if(ser.equals(STAXUtils.XML)){
        Class<?> factoryClass;
        try{
          factoryClass = Thread.currentThread()
              .getContextClassLoader()
              .loadClass(XML_OUTPUT_CLASS);
        }catch(ClassNotFoundException cnfe){
          throw new IllegalStateException("Deployment classloader must scope "+
           "factory class "+XML_OUTPUT_CLASS+" to deployment classpath");
        }
        try{
          factory = (XMLOutputFactory)factoryClass.newInstance();
        }catch(Exception ex){
          throw new XMLStreamException("Error instantiating parser factory. "+ex);
        }
      } else if(ser.equals(STAXUtils.MAPPED_JSON)){
        org.codehaus.jettison.mapped.Configuration configuration =
                new org.codehaus.jettison.mapped.Configuration();
        configuration.setIgnoreNamespaces(true);
        factory = new org.codehaus.jettison.mapped.MappedXMLOutputFactory(configuration);
      } else if(ser.equals(STAXUtils.BADGER_JSON)){
        factory = new org.codehaus.jettison.badgerfish.BadgerFishXMLOutputFactory();
      }else{
        throw new IllegalArgumentException("Error serializing content. "+
            "Unsupported serialization '"+ser+"'.");
      }

      STAXUtils.outputFactories.put(ser, factory);
    }

    return factory;

  }

  /**
   * Writes a whole document: an optional XML declaration, each top-level child in order, then
   * end-document and a flush. The writer must be an MTOMXMLStreamWriter or the cast throws
   * ClassCastException. With cache false, children are serialized while being consumed, so the
   * tree may not be readable afterwards.
   */
  public static void serializeDocument(
      DocumentImpl document,
      XMLStreamWriter writer,
      boolean cache)
      throws XMLStreamException {

      MTOMXMLStreamWriter mtomWriter = (MTOMXMLStreamWriter)writer;
    // print the xml declaration unless the writer ignores it
      if (!mtomWriter.isIgnoreXMLDeclaration()) {
          // Falls back to UTF-8 and 1.0 when the document records no values. For example, a
          // document with a null encoding written to a writer whose charset is ISO-8859-1 declares
          // ISO-8859-1, and with an empty writer charset it declares UTF-8.
          String charSetEncoding =
                  document.getCharsetEncoding() == null ?
                          "UTF-8" : document.getCharsetEncoding();

          String xmlVersion =
                  document.getXMLVersion() == null ?
                          "1.0" : document.getXMLVersion();

          String outputCharEncoding =
                  mtomWriter.getCharSetEncoding();
          if (outputCharEncoding != null && !outputCharEncoding.equals("")) {
              // the writer's char set encoding takes precedence
              mtomWriter.getXmlStreamWriter().writeStartDocument(outputCharEncoding,
                  xmlVersion);
          } else {
              mtomWriter.getXmlStreamWriter().writeStartDocument(charSetEncoding, xmlVersion);
          }
      }

    /// serialize the elements
      Iterator<?> children = document.getChildren();
      OMNodeEx omNode;
      while (children.hasNext()) {
          omNode = (OMNodeEx)children.next();
          if (cache) {
              omNode.internalSerialize(mtomWriter);
          } else {
              omNode.internalSerializeAndConsume(mtomWriter);
          }
      }

      // End-document goes to the inner writer, and then the wrapper is flushed so the output
      // reaches the stream before a caller such as serializeContent reads its buffer.
      mtomWriter.getXmlStreamWriter().writeEndDocument();
      mtomWriter.flush();
  }
}
