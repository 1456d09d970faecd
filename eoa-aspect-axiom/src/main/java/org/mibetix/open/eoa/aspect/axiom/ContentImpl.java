/*
 * An AspectJ privileged aspect that grafts message-content behavior onto Axiom's DOM ElementImpl
 * through inter-type methods and around advice. Through the inter-type methods an element can be
 * detached from and reattached to its owner document by rewriting that document's child links and
 * documentElement field directly, switch owner documents, drop its first child element, serialize
 * through STAXUtils, and read or write the role and mustUnderstand attributes. The advice clears
 * sibling links after detach, replaces namespace prefix lookup, and lets toString build the tree
 * when plain serialization fails.
 */
package org.mibetix.open.eoa.aspect.axiom;

import java.io.ByteArrayOutputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMDocument;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.OMOutputFormat;
import org.apache.axiom.om.impl.MTOMXMLStreamWriter;
import org.apache.axiom.om.impl.builder.StAXBuilder;
import org.apache.axiom.om.impl.dom.ChildNode;
import org.apache.axiom.om.impl.dom.DocumentImpl;
import org.apache.axiom.om.impl.dom.ElementImpl;
import org.apache.axiom.om.impl.dom.NodeImpl;
import org.apache.axiom.om.impl.dom.ParentNode;
import org.mibetix.open.eoa.aspect.axiom.util.ContentBuilder;
import org.mibetix.open.eoa.aspect.axiom.util.STAXUtils;
import org.mibetix.specification.eoa.component.message.rt.Content;
import org.mibetix.specification.eoa.component.message.rt.ContentFactory;
import org.mibetix.specification.eoa.component.message.rt.ContentSerialization;
import org.mibetix.specification.eoa.component.message.rt.ContentSerializationXML;
import org.mibetix.specification.eoa.ext.feature.ws.appdata.WSAD;
import org.w3c.dom.Document;

/**
 * Adds the content, part and application data interfaces to Axiom's DOM ElementImpl and changes
 * some of its behavior, reaching private fields of ChildNode, ParentNode, NodeImpl and
 * DocumentImpl through privileged access.
 */
public privileged aspect ContentImpl {

	/**
	 * Makes ElementImpl implement the content related interfaces.
	 */
	declare parents: ElementImpl implements
			org.mibetix.specification.eoa.component.message.rt.Content,
				org.mibetix.open.eoa.aspect.axiom.DocumentElement,
			org.mibetix.open.eoa.aspect.axiom.ParsedContent,
			org.mibetix.open.eoa.aspect.axiom.PartAccessor,
				org.mibetix.specification.eoa.ext.feature.ws.appdata.ApplicationData;

	public XMLStreamReader ElementImpl.getReader() {
		try	{
			// The uncached reader call throws UnsupportedOperationException when no reader can be
			// handed out; the builder field then tells apart an element built programmatically (no
			// builder) from one whose stream was already read.
			return this.getXMLStreamReaderWithoutCaching();
		}
		catch (UnsupportedOperationException ex){
			if (null == this.builder)
				throw new UnsupportedOperationException("XMLStreamReader is unavailable. Content was built-up, i.e. it was not sourced from an xml stream.");
			else
				throw new UnsupportedOperationException("XMLStreamReader is unavailable. Underlying reader was consumed.");
		}
	}

	public void ElementImpl.serializeAndConsume(
		final XMLStreamWriter xmlWriter,
		final OMOutputFormat omOutputFormat)
			throws XMLStreamException {

		// internalSerializeAndConsume writes to an MTOMXMLStreamWriter, so the caller's plain
		// writer is wrapped and given the output format before writing; the final flush pushes
		// buffered output through to xmlWriter.
		MTOMXMLStreamWriter writer = new MTOMXMLStreamWriter(xmlWriter);
		writer.setOutputFormat(omOutputFormat);
		this.internalSerializeAndConsume(writer);
		writer.flush();
	}

	public ContentFactory ElementImpl.getFactory() {
		// The cast succeeds only when the owner document also implements ContentFactory; otherwise
		// a ClassCastException is thrown.
		return (ContentFactory) this.getOwnerDocument();
	} 

	/**
	 * Clears the sibling links of a node once it has been detached.
	 */
	OMNode around(final ChildNode c):
		(target(c) && execution(OMNode ChildNode.detach())) {
		try {
			proceed(c);
			// Links are cleared after proceed returns, so the detached node keeps no references
			// into its former sibling chain.
			c.previousSibling = null;
			c.nextSibling = null;
			
			return c;
		}
		catch(Throwable t) {
			// rethrow passes any Throwable from detach on unchanged, checked ones included,
			// without wrapping.
			throw rethrow(t);
		}
	}

	/**
	 * Resolves the prefix through the in-scope namespaces of the element
	 * instead of proceeding.
	 */
	String around(
			final ElementImpl e,
			final String prefix): (execution(String NodeImpl.lookupNamespaceURI(String)) && (args(prefix) && this(e))) {
		// An unresolved prefix yields null.
		OMNamespace ns = e.findNamespaceURI(prefix);
		if (ns != null)
			return ns.getNamespaceURI();
		return null;	
	}
	
	public Content ElementImpl.detachFromDocument() {
		// Expects parentNode to be a DocumentImpl with this element as its only child. The
		// document is emptied, its builder dropped and done set so it stops pulling nodes;
		// ownerNode is kept so attachToDocument can restore the link.
		this.parentNode.firstChild = null;
		this.parentNode.lastChild = null;
		this.parentNode.builder = null;
		this.parentNode.done = true;
		((DocumentImpl) this.parentNode).documentElement = null;
		this.parentNode = null; 
		return this;
	}

	public Content ElementImpl.setOwnerDocument(
		final Document owner) {
		this.ownerNode = (DocumentImpl) owner;
		return this;
	}

	public Content ElementImpl.setOwnerDocument(
		final OMDocument owner) {
		// Unlike the Document overload, this one needs a builder that is both ContentBuilder and
		// StAXBuilder, and points it at the new document and its factory.
		this.ownerNode = (DocumentImpl) owner;
		
		((ContentBuilder)this.builder).setOMDocument(owner);
		this.factory = owner.getOMFactory();
		((StAXBuilder)this.builder).setOMBuilderFactory(
			this.factory);
		return this;
	}	

	public void ElementImpl.attachToDocument() {
		// Makes the owner document the parent with this as sole child and document element;
		// existing children of the owner are overwritten, not unlinked.
		this.parentNode = this.ownerNode;
		this.parentNode.firstChild = this;
		this.parentNode.lastChild = this;
		((DocumentImpl) this.parentNode).documentElement = this;
	}

	public void ElementImpl.discardContent() {
		// Only the first child element is removed; an element without one is left unchanged.
		OMElement content = this.getFirstElement();
		if (null == content)
			return;
		
		if (content.isComplete()) {
			// While parsing is still open, the builder is advanced one event before the detach.
			if ((null != this.builder) && (!this.builder.isCompleted()))
				this.builder.next();
			content.detach();
		}
		else {
			// An incomplete child is built out fully first, so its remaining events are consumed
			// before it is detached.
			this.build();
			content.detach();			
		}
	}

	public String ElementImpl.toXML() {
		return STAXUtils.serializeContent(this, ContentSerializationXML.getInstance(), "UTF-8");
	}

	public String ElementImpl.serializeContent(final ContentSerialization contentSerialization) {
		return STAXUtils.serializeContent(this, contentSerialization, "UTF-8");
	}	

	public String ElementImpl.serializeContent(final ContentSerialization contentSerialization, final String encoding) {
		return STAXUtils.serializeContent(this, contentSerialization, encoding);
	}

	/**
	 * Renders the element as UTF-8 xml, building it first if the initial
	 * serialization fails.
	 */
	String around(final ElementImpl e): (execution(String ElementImpl.toString()) && this(e)) {
		ByteArrayOutputStream baos = null;
	
		try {
			baos = new ByteArrayOutputStream();
			// The first attempt may fail on content not yet built; build() then forces the full
			// tree and the retry starts with a fresh buffer, discarding partial output.
			e.serialize(baos);
		}
		catch (Exception ex) {
			e.build();
				
			baos = new ByteArrayOutputStream();
			try {
				e.serialize(baos);
			}
			catch (Exception bang) {
				// After a second failure, the result has the same class-name@hex-hash form as
				// Object.toString.
				return e.getClass().getName() + "@" + Integer.toHexString(e.hashCode());
			}
		}
		
		String answer = null;
		try {
			// A decoding exception is swallowed, leaving answer null.
			answer = new String(baos.toByteArray(), "UTF-8");
		}
		catch (Exception e1) {}
		return answer;
	}
	
	public String ElementImpl.getRole() {
		return this.getAttributeValue(WSAD.WSAD10.Infoset.ROLE_ATT);
	}

	public void ElementImpl.setRole(final String role) {
		QName qname = WSAD.WSAD10.Infoset.ROLE_ATT;
		// A null role removes the role attribute if present; otherwise it is added under the
		// namespace and prefix taken from the QName.
		if (role == null) {
			OMAttribute attrib = this.getAttribute(qname);
			if (null != attrib) {
				this.removeAttribute(attrib);
			}
			return;
		}
		
		OMFactory factory = this.getOMFactory();
		OMNamespace ns = factory.createOMNamespace(qname.getNamespaceURI(), qname.getPrefix());
		this.addAttribute(qname.getLocalPart(), role, ns);
	}	

	public void ElementImpl.setMustUnderstand(final boolean mustUnderstand) {
		OMFactory factory = this.getOMFactory();
		QName qname = WSAD.WSAD10.Infoset.MUST_UNDERSTAND_ATT;
		OMNamespace ns = factory.createOMNamespace(qname.getNamespaceURI(), qname.getPrefix());
		// Stored as the text "true" or "false".
		this.addAttribute(qname.getLocalPart(), Boolean.toString(mustUnderstand), ns);
	}

	public boolean ElementImpl.mustUnderstand() {
		String temp = this.getAttributeValue(WSAD.WSAD10.Infoset.MUST_UNDERSTAND_ATT);
		// A missing attribute reads as false; parseBoolean accepts only "true" ignoring case, so a
		// value of "1" also reads as false.
		if (temp == null)
			return false;
		return Boolean.parseBoolean(temp);
	} 		

        // The unchecked cast to T is erased, letting checked throwables escape undeclared; the
        // RuntimeException return type lets callers write throw rethrow(t).
        @SuppressWarnings("unchecked")
        private static <T extends Throwable>  RuntimeException rethrow(final Throwable t) throws T {
        			throw (T)t;
        }
        
}
