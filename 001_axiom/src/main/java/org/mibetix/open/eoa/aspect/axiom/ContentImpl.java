package org.mibetix.open.eoa.aspect.axiom;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Modifier;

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
import org.aspectj.internal.lang.annotation.ajcDeclareParents;
import org.aspectj.internal.lang.annotation.ajcITD;
import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.runtime.internal.AroundClosure;
import org.mibetix.open.eoa.aspect.axiom.util.ContentBuilder;
import org.mibetix.open.eoa.aspect.axiom.util.STAXUtils;
import org.mibetix.specification.eoa.component.message.rt.Content;
import org.mibetix.specification.eoa.component.message.rt.ContentFactory;
import org.mibetix.specification.eoa.component.message.rt.ContentSerialization;
import org.mibetix.specification.eoa.component.message.rt.ContentSerializationXML;
import org.mibetix.specification.eoa.ext.feature.ws.appdata.WSAD$WSAD10$Infoset;
import org.w3c.dom.Document;

/**
 * Adds the content, part and application data interfaces to Axiom's DOM ElementImpl and changes
 * some of its behavior, reaching private fields of ChildNode, ParentNode, NodeImpl and
 * DocumentImpl through accessor methods.
 */
@Aspect
@ajcPrivileged
public class ContentImpl {

	/**
	 * Makes ElementImpl implement the content related interfaces.
	 */
	@ajcDeclareParents(
		targetTypePattern = "org.apache.axiom.om.impl.dom.ElementImpl",
		parentTypes =
			"org.mibetix.specification.eoa.component.message.rt.Content, " +
				"org.mibetix.open.eoa.aspect.axiom.DocumentElement, " +
			"org.mibetix.open.eoa.aspect.axiom.ParsedContent, "	+
			"org.mibetix.open.eoa.aspect.axiom.PartAccessor, "		+
				"org.mibetix.specification.eoa.ext.feature.ws.appdata.ApplicationData",
		isExtends = false)
	void ajc$declare_parents_1() {}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "getReader",
		modifiers  = Modifier.PUBLIC
	)
	public static XMLStreamReader ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$getReader(final ElementImpl $this) {
		// Reads the stream without caching, so the content is consumed rather than built into the
		// tree.
		try	{
			return $this.getXMLStreamReaderWithoutCaching();
		}
		catch (UnsupportedOperationException ex){
			// A null builder means the element was created in memory rather than parsed; otherwise
			// the reader existed but has already been read.
			if (null == $this.builder)
				throw new UnsupportedOperationException("XMLStreamReader is unavailable. Content was built-up, i.e. it was not sourced from an xml stream.");
			else
				throw new UnsupportedOperationException("XMLStreamReader is unavailable. Underlying reader was consumed.");
		}
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "getReader",
		modifiers  = Modifier.PUBLIC
	)
	public static XMLStreamReader ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$getReader(final ElementImpl impl) {
		// Each dispatch method forwards to the member introduced on ElementImpl, so calls go
		// through normal virtual dispatch on the element.
		return impl.getReader();
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "serializeAndConsume",
		modifiers  = Modifier.PUBLIC
	)
	public static void ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$serializeAndConsume(
		final ElementImpl $this, 
		final XMLStreamWriter xmlWriter,
		final OMOutputFormat omOutputFormat)
			throws XMLStreamException {

		// The output format is set before serializing so it applies to everything written; the
		// final flush pushes buffered output through to the caller's writer.
		MTOMXMLStreamWriter writer = new MTOMXMLStreamWriter(xmlWriter);
		writer.setOutputFormat(omOutputFormat);
		$this.internalSerializeAndConsume(writer);
		writer.flush();
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "serializeAndConsume",
		modifiers  = Modifier.PUBLIC
	)
	public static void ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$serializeAndConsume(
		final ElementImpl impl,
		final XMLStreamWriter writer,
		final OMOutputFormat format)
			throws XMLStreamException {
		impl.serializeAndConsume(writer, format);
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "getFactory",
		modifiers  = Modifier.PUBLIC
	)
	public static ContentFactory ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$getFactory(final ElementImpl $this) {
		// Assumes the owner document also implements ContentFactory; any other owner throws
		// ClassCastException.
		return (ContentFactory) $this.getOwnerDocument();
	} 

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "getFactory",
		modifiers  = Modifier.PUBLIC
	)
	public static ContentFactory ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$getFactory(final ElementImpl impl) {
		return impl.getFactory();
	}

	/**
	 * Clears the sibling links of a node once it has been detached.
	 */
	@Around(
		value = "(target(c) && execution(OMNode ChildNode.detach()))",
		argNames = "c,ajc_aroundClosure")
	public OMNode ajc$around$org_mibetix_open_eoa_aspect_axiom_ContentImpl$1$361f543f(final ChildNode c, AroundClosure ac) {
		try {
			// The result of proceeding is ignored and the node itself is returned. Sibling links
			// are cleared only after the detach succeeds, so a failed detach leaves them intact.
			ajc$around$org_mibetix_open_eoa_aspect_axiom_ContentImpl$1$361f543fproceed(c, ac);
			ChildNode.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ChildNode$previousSibling(c, null);
			ChildNode.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ChildNode$nextSibling(c, null);
			
			return c;
		}
		catch(Throwable t) {
			throw rethrow(t);
		}
	}
	
	static OMNode ajc$around$org_mibetix_open_eoa_aspect_axiom_ContentImpl$1$361f543fproceed(final ChildNode c, final AroundClosure ac) throws Throwable {
		return (OMNode) ac.run(new Object[] {c});
	}	 

	/**
	 * Resolves the prefix through the in-scope namespaces of the element
	 * instead of proceeding.
	 */
	@Around(value = "(execution(String NodeImpl.lookupNamespaceURI(String)) && (args(prefix) && this(e)))", argNames = "e,prefix,ajc_aroundClosure")
	public String ajc$around$org_mibetix_open_eoa_aspect_axiom_ContentImpl$2$dc20d293(
			final ElementImpl e,
			final String prefix, AroundClosure ac) {
		// Never proceeds: the prefix is resolved only through the namespaces in scope on this
		// element, and an unknown prefix gives null. The this(e) binding limits the advice to
		// nodes that are ElementImpl.
		OMNamespace ns = e.findNamespaceURI(prefix);
		if (ns != null)
			return ns.getNamespaceURI();
		return null;	
	}
	
	static String ajc$around$org_mibetix_open_eoa_aspect_axiom_ContentImpl$2$dc20d293proceed(final ElementImpl element, final String prefix, final AroundClosure ac) throws Throwable {
		return (String) ac.run(new Object[] {element, prefix});
	}	  
	
	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "detachFromDocument",
		modifiers  = Modifier.PUBLIC
	)
	public static Content ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$detachFromDocument(final ElementImpl $this) {
		// Every step below reads the parent through parentNode, so clearing parentNode must stay
		// last; moved earlier, the later reads would get null and fail. The parent is assumed to
		// be a DocumentImpl, or the cast two steps down throws ClassCastException.
		ParentNode.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ParentNode$firstChild(
			ChildNode.ajc$privFieldGet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ChildNode$parentNode($this), null);
		ParentNode.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ParentNode$lastChild(
			ChildNode.ajc$privFieldGet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ChildNode$parentNode($this), null);
		// Drops the former parent's builder and marks it done, so the document is treated as
		// complete and will not try to pull more children from the stream.
		ChildNode.ajc$privFieldGet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ChildNode$parentNode($this).builder = null;
		NodeImpl.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_NodeImpl$done(
			ChildNode.ajc$privFieldGet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ChildNode$parentNode($this), true);
		DocumentImpl.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_DocumentImpl$documentElement(
			(DocumentImpl) ChildNode.ajc$privFieldGet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ChildNode$parentNode($this), null);
		ChildNode.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ChildNode$parentNode($this, null); 
		return $this;
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "detachFromDocument",
		modifiers  = Modifier.PUBLIC
	)
	public static Content ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$detachFromDocument(final ElementImpl impl) {
		return impl.detachFromDocument();
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "setOwnerDocument",
		modifiers  = Modifier.PUBLIC
	)	
	public static Content ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$setOwnerDocument(
		final ElementImpl $this, final Document owner) {
		// Only the owner changes; builder and factory are left as they are. The owner must be a
		// DocumentImpl or the cast throws ClassCastException.
		NodeImpl.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_NodeImpl$ownerNode($this, (DocumentImpl) owner);
		return $this;
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "setOwnerDocument",
		modifiers  = Modifier.PUBLIC
	)	
	public static Content ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$setOwnerDocument(
		final ElementImpl impl, final Document owner) {
		return impl.setOwnerDocument(owner);
	}
	
	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "setOwnerDocument",
		modifiers  = Modifier.PUBLIC
	)	
	public static Content ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$setOwnerDocument(
		final ElementImpl $this, final OMDocument owner) {
		// Requires a builder that is both a ContentBuilder and a StAXBuilder; a null or other
		// builder fails here. The factory is stored before it is read back for the builder, so
		// swapping these steps would hand the builder the old factory.
		NodeImpl.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_NodeImpl$ownerNode($this, (DocumentImpl) owner);
		
		((ContentBuilder)$this.builder).setOMDocument(owner);
		NodeImpl.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_NodeImpl$factory($this, owner.getOMFactory());
		((StAXBuilder)$this.builder).setOMBuilderFactory(
			NodeImpl.ajc$privFieldGet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_NodeImpl$factory($this));
		return $this;
	}	

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "setOwnerDocument",
		modifiers  = Modifier.PUBLIC
	)	
	public static Content ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$setOwnerDocument(
		final ElementImpl impl, final OMDocument owner) {
		return impl.setOwnerDocument(owner);
	}
	
	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "attachToDocument",
		modifiers  = Modifier.PUBLIC
	)
	public static void ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$attachToDocument(final ElementImpl $this) {
		// The parent is taken from ownerNode, so setOwnerDocument must run first. The steps after
		// read parentNode back, so this assignment must come first. The element replaces the
		// document's first and last child, becoming its only child and document element.
		ChildNode.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ChildNode$parentNode($this,
			NodeImpl.ajc$privFieldGet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_NodeImpl$ownerNode($this));
		ParentNode.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ParentNode$firstChild(
			ChildNode.ajc$privFieldGet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ChildNode$parentNode($this), $this);
		ParentNode.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ParentNode$lastChild(
			ChildNode.ajc$privFieldGet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ChildNode$parentNode($this), $this);
		DocumentImpl.ajc$privFieldSet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_DocumentImpl$documentElement(
			(DocumentImpl) ChildNode.ajc$privFieldGet$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ChildNode$parentNode($this), $this);
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "attachToDocument",
		modifiers  = Modifier.PUBLIC
	)
	public static void ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$attachToDocument(final ElementImpl impl) {
		impl.attachToDocument();
	}
	
	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "discardContent",
		modifiers  = Modifier.PUBLIC
	)
	public static void ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$discardContent(final ElementImpl $this) {
		OMElement content = $this.getFirstElement();
		if (null == content)
			return;
		
		// Only the first child element is discarded. A complete child may still have its closing
		// event unread in the parser, so when the builder is not finished one more event is pulled
		// before detaching.
		if (content.isComplete()) {
			if ((null != $this.builder) && (!$this.builder.isCompleted()))
				$this.builder.next();
			content.detach();
		}
		else {
			// An incomplete child is first built fully from the stream, so detaching it does not
			// leave the parser inside the discarded content.
			$this.build();
			content.detach();			
		}
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "discardContent",
		modifiers  = Modifier.PUBLIC
	)
	public static void ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$discardContent(final ElementImpl impl) {
		impl.discardContent();
	}
	
	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "toXML",
		modifiers  = Modifier.PUBLIC
	)
	public static String ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$toXML(final ElementImpl $this) {
		// Uses the XML serialization with UTF-8; serializeContent lets the caller pick the
		// serialization and encoding.
		return STAXUtils.serializeContent($this, ContentSerializationXML.getInstance(), "UTF-8");
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "toXML",
		modifiers  = Modifier.PUBLIC
	)
	public static String ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$toXML(final ElementImpl impl) {
		return impl.toXML();
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "serializeContent",
		modifiers  = Modifier.PUBLIC
	)
	public static String ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$serializeContent(final ElementImpl $this, final ContentSerialization contentSerialization) {
		return STAXUtils.serializeContent($this, contentSerialization, "UTF-8");
	}	

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "serializeContent",
		modifiers  = Modifier.PUBLIC
	)
	public static String ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$serializeContent(final ElementImpl impl, final ContentSerialization contentSerialization) {
		return impl.serializeContent(contentSerialization);
	}
	
	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "serializeContent",
		modifiers  = Modifier.PUBLIC
	)
	public static String ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$serializeContent(final ElementImpl $this, final ContentSerialization contentSerialization, final String encoding) {
		return STAXUtils.serializeContent($this, contentSerialization, encoding);
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "serializeContent",
		modifiers  = Modifier.PUBLIC
	)
	public static String ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$serializeContent(final ElementImpl impl, final ContentSerialization contentSerialization, final String encoding) {
		return impl.serializeContent(contentSerialization, encoding);
	}
	
	/**
	 * Renders the element as UTF-8 xml, building it first if the initial
	 * serialization fails.
	 */
	@Around(value = "(execution(String ElementImpl.toString()) && this(e))", argNames = "e,ajc_aroundClosure")
	public String ajc$around$org_mibetix_open_eoa_aspect_axiom_ContentImpl$3$706b004e(final ElementImpl e, AroundClosure ac) {
		ByteArrayOutputStream baos = null;
	
		// A first serialization can fail on content not yet built; the element is then built and
		// serialized again into a new buffer, so partial output from the failed attempt is not
		// kept.
		try {
			baos = new ByteArrayOutputStream();
			e.serialize(baos);
		}
		catch (Exception ex) {
			e.build();
				
			baos = new ByteArrayOutputStream();
			try {
				e.serialize(baos);
			}
			catch (Exception bang) {
				return ajc$superDispatch$org_mibetix_open_eoa_aspect_axiom_ContentImpl$toString();
			}
		}
		
		String answer = null;
		try {
			// UTF-8 is always available in Java, so this decode is not expected to throw.
			answer = new String(baos.toByteArray(), "UTF-8");
		}
		catch (Exception e1) {}
		return answer;
	}
	
	static String ajc$around$org_mibetix_open_eoa_aspect_axiom_ContentImpl$3$706b004eproceed(final ElementImpl element, final AroundClosure ac) throws Throwable {
		return (String) ac.run(new Object[] {element});
	}	
	
	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "getRole",
		modifiers  = Modifier.PUBLIC
	)	
	public static String ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$getRole(final ElementImpl $this) {
		return $this.getAttributeValue(WSAD$WSAD10$Infoset.ROLE_ATT);
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "getRole",
		modifiers  = Modifier.PUBLIC
	)	
	public static String ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$getRole(final ElementImpl impl) {
		return impl.getRole();
	}
	
	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "setRole",
		modifiers  = Modifier.PUBLIC
	)	
	public static void ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$setRole(final ElementImpl $this, final String role) {
		QName qname = WSAD$WSAD10$Infoset.ROLE_ATT;
		// A null role removes the attribute if it is present and adds nothing; absence of the
		// attribute is not an error.
		if (role == null) {
			OMAttribute attrib = $this.getAttribute(qname);
			if (null != attrib) {
				$this.removeAttribute(attrib);
			}
			return;
		}
		
		OMFactory factory = $this.getOMFactory();
		OMNamespace ns = factory.createOMNamespace(qname.getNamespaceURI(), qname.getPrefix());
		$this.addAttribute(qname.getLocalPart(), role, ns);
	}	

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "setRole",
		modifiers  = Modifier.PUBLIC
	)	
	public static void ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$setRole(final ElementImpl impl, final String role) {
		impl.setRole(role);
	}
	
	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "setMustUnderstand",
		modifiers  = Modifier.PUBLIC
	)		
	public static void ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$setMustUnderstand(final ElementImpl $this, final boolean mustUnderstand) {
		OMFactory factory = $this.getOMFactory();
		QName qname = WSAD$WSAD10$Infoset.MUST_UNDERSTAND_ATT;
		OMNamespace ns = factory.createOMNamespace(qname.getNamespaceURI(), qname.getPrefix());
		// Writes "true" or "false", which mustUnderstand reads back with the same result.
		$this.addAttribute(qname.getLocalPart(), Boolean.toString(mustUnderstand), ns);
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "setMustUnderstand",
		modifiers  = Modifier.PUBLIC
	)		
	public static void ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$setMustUnderstand(final ElementImpl impl, final boolean mustUnderstand) {
		impl.setMustUnderstand(mustUnderstand);
	}

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "mustUnderstand",
		modifiers  = Modifier.PUBLIC
	)	
	public static boolean ajc$interMethod$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$mustUnderstand(final ElementImpl $this) {
		// A missing attribute counts as false. parseBoolean gives true only for "true" in any
		// letter case, so any other value is false.
		String temp = $this.getAttributeValue(WSAD$WSAD10$Infoset.MUST_UNDERSTAND_ATT);
		if (temp == null)
			return false;
		return Boolean.parseBoolean(temp);
	} 		

	@ajcITD(
		targetType = "org.apache.axiom.om.impl.dom.ElementImpl",
		name       = "mustUnderstand",
		modifiers  = Modifier.PUBLIC
	)	
	public static boolean ajc$interMethodDispatch1$org_mibetix_open_eoa_aspect_axiom_ContentImpl$org_apache_axiom_om_impl_dom_ElementImpl$mustUnderstand(final ElementImpl impl) {
		return impl.mustUnderstand();
	}
	
        /**
         * Returns the one shared instance; there is never more than one.
         */
        public static ContentImpl aspectOf() {
                if(ContentImpl.ajc$perSingletonInstance == null) 
                        throw new NoAspectBoundException("org_mibetix_open_eoa_aspect_axiom_ContentImpl", ContentImpl.ajc$initFailureCause);
                else 
                        return ContentImpl.ajc$perSingletonInstance;
        }
	
        
        public static boolean hasAspect() {
                return ContentImpl.ajc$perSingletonInstance != null;
        }	

        private static Throwable ajc$initFailureCause;
        public static ContentImpl ajc$perSingletonInstance;
        
        static {
                try {
                        ajc$postClinit();
                        }
                catch(Throwable throwable) {
                        ajc$initFailureCause = throwable;
                        }
        }

        private static void ajc$postClinit() {
                ContentImpl.ajc$perSingletonInstance = new ContentImpl();
        }

        public String ajc$superDispatch$org_mibetix_open_eoa_aspect_axiom_ContentImpl$toString() {
                return super.toString();
        }

        /**
         * Lets a caught Throwable, checked or not, propagate unchanged without wrapping. The cast
         * to T has no effect at run time, and the RuntimeException return type only lets callers
         * write "throw rethrow(t)" so the compiler sees the branch end.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable>  RuntimeException rethrow(final Throwable t) throws T {
        			throw (T)t;
        }
        
}
