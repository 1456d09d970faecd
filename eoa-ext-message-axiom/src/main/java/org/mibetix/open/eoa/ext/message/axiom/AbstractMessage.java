/*
 * Implements a deployable runtime message as an Axiom DOM document whose root "message" element
 * holds one child part accessor element for each part of the abstract message, which is looked up
 * by component name. Deployment checks the definition's structure, validates each part against its
 * schema, writes the validated result back over the definition file, and points the document's
 * builder at that file so the tree is rebuilt from it. After deployment, callers can validate,
 * read and replace part content, and evaluate named fragment expressions, with the stream context
 * adjusted around each evaluation. The public operations that touch content or deployment state
 * are synchronized on the instance, and the part accessor schema cache belongs to each instance.
 */
package org.mibetix.open.eoa.ext.message.axiom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.dom.DOMSource;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.OMXMLParserWrapper;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axiom.om.impl.dom.DOMMessageFormatter;
import org.apache.axiom.om.impl.dom.DocumentImpl;
import org.mibetix.open.eoa.aspect.axiom.DocumentElement;
import org.mibetix.open.eoa.aspect.axiom.PartAccessor;
import org.mibetix.open.eoa.aspect.axiom.util.ContentBuilder;
import org.mibetix.open.eoa.aspect.axiom.util.ContextInfo;
import org.mibetix.open.eoa.aspect.axiom.util.STAXUtils;
import org.mibetix.open.eoa.commons.util.DOMHandler;
import org.mibetix.open.eoa.ext.message.axiom.util.MessageDefinition;
import org.mibetix.specification.eoa.DeploymentException;
import org.mibetix.specification.eoa.component.ComponentContext;
import org.mibetix.specification.eoa.component.ComponentDeployment;
import org.mibetix.specification.eoa.component.ComponentReference;
import org.mibetix.specification.eoa.component.FragmentIdentifier;
import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.component.intrface.rt.SystemFault;
import org.mibetix.specification.eoa.component.message.InterfaceMessage;
import org.mibetix.specification.eoa.component.message.MessageFragment;
import org.mibetix.specification.eoa.component.message.MessagePart;
import org.mibetix.specification.eoa.component.message.rt.Content;
import org.mibetix.specification.eoa.component.message.rt.Message;
import org.mibetix.specification.eoa.component.message.rt.MessageValidationException;
import org.mibetix.specification.eoa.component.types.Schema;
import org.mibetix.specification.eoa.component.types.SchemaComponent;
import org.mibetix.specification.eoa.component.types.SchemaFragment;
import org.mibetix.specification.eoa.component.types.rt.ExpressionRT;
import org.mibetix.specification.eoa.component.types.rt.SchemaDocument;
import org.mibetix.specification.eoa.component.types.rt.SchemaException;
import org.mibetix.specification.eoa.component.types.rt.SchemaValidationException;
import org.mibetix.specification.eoa.ext.Extension;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.ExtensionFactoryContext;
import org.mibetix.specification.eoa.ext.expression.EvaluationException;
import org.mibetix.specification.eoa.ext.schema.SchemaFactory;
import org.mibetix.specification.eoa.system.SystemContext;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Subclasses supply the extension factory; its factory context class loader is installed while the
 * definition is validated and rewritten.
 */
public abstract class AbstractMessage extends DocumentImpl implements Message.Provider {

	/**
	 * Built lazily by getFragmentIdentifier from componentName, so the name must be set before the
	 * first call.
	 */
	protected FragmentIdentifier fragmentIdentifier;
	/**
	 * Set by deploy; validateDefinition and getPartAccessorSchema read the field directly, so they
	 * depend on deploy having stored it, while getComponentContext falls back to the metadata's
	 * context when it is still null.
	 */
	protected ComponentContext componentContext;
	
	/**
	 * Key for every metadata lookup and for the fragment identifier; it must be set through
	 * setComponentName before those are used, because they dereference it.
	 */
	protected RootComponent.ComponentName componentName;
	/**
	 * Backing file of the message; validateDefinition truncates and rewrites it, then rebuilds
	 * this document from it.
	 */
	protected MessageDefinition messageDefinition;
	
	// Track deployment status. null means 'in the process of deploying', happens when circular reference is encountered.
	protected Boolean isDeployed = Boolean.FALSE;

	// Keep handy to avoid creating schema instances repeatedly
	private Map<String, SchemaDocument> partAccessorSchemas;
	
	/**
	 * The constructors only pass through to DocumentImpl; the name and definition are supplied
	 * afterwards through the setters.
	 */
	public AbstractMessage(DocumentImpl ownerDocument, OMFactory factory) {
		super(ownerDocument, factory);
	}

	public AbstractMessage(OMFactory factory) {
		super(factory);
	}

	public AbstractMessage(OMXMLParserWrapper parserWrapper, OMFactory factory) {
		super(parserWrapper, factory);
	}

	public RootComponent.ComponentName getName() {
		return componentName;
	}

	public RootComponent.ComponentType getComponentType() {
		return RootComponent.ComponentType.MESSAGE;
	}

	/**
	 * Caches the context on first use; deploy overwrites this field with the context it is given.
	 */
	public ComponentContext getComponentContext() {
		if (componentContext == null)
			componentContext = getMetadata().getComponentContext();
		return componentContext;
	}
	
	public InterfaceMessage getRuntimeProvidable() {
		return getMetadata();
	}

	public Extension.Provider getExtensionProvider() {
		return this;
	}

	public File getMessageDefinition() {
		return(messageDefinition);
	}
	
	/**
	 * The identifier combines the component name's namespace and local part with the EOA scheme
	 * and the "messageRT" kind, so a name {urn:a}Order yields namespace urn:a and local part
	 * Order.
	 */
	public FragmentIdentifier getFragmentIdentifier() {
		if (fragmentIdentifier == null)
			fragmentIdentifier = new FragmentIdentifier(componentName.getNamespaceURI(), FragmentIdentifier.Scheme.EOA, "messageRT", componentName.getLocalPart());
		return fragmentIdentifier;
	}

	public void spi_setConsumer(Extension consumer) {
		// Nothing to do, ignore
	}

	/**
	 * Requires a completed deploy. Element-declaration parts validate their first child element
	 * against the referenced schema and skip empty accessors, while type parts validate the
	 * accessor element itself against a generated schema; either schema failure becomes a
	 * MessageValidationException.
	 */
	public synchronized void validate() throws MessageValidationException {
		if (! isDeployed()) {
			throw new IllegalStateException("message not deployed");
		}
		
		InterfaceMessage interfaceMessage = getMetadata();
		if (interfaceMessage == null)
			throw new IllegalStateException("Abstract message " + componentName + " is undefined");

		// Leave any message with QName equal to InterfaceMessage.AnyMessage alone.
		if (componentName.equals(InterfaceMessage.AnyMessage.NAME)) {
			return;
		}

		// Only the local name of the root is checked, not its namespace.
		Element documentElement = getDocumentElement();
		if (! documentElement.getLocalName().equals("message"))
			throw new MessageValidationException("Expected root element with localName 'message'.");

		// Every part of the abstract message needs a matching accessor; a missing one fails
		// validation even when the part would be empty.
		for (MessagePart part : interfaceMessage.getParts()) {
			// Get corresponding part accessor
			String partName = part.getName();
			OMElement partAccessor = getPartAccessor(partName);
			if (partAccessor == null)
				throw new MessageValidationException("Concrete instance of abstract message part " + part.getName() + " is undefined");
			
			// Validate message
			SchemaDocument schema = null;
			Content content = null;
			
			if (part.getSchemaComponentType() == SchemaComponent.Type.ELEMENT_DECLARATION) {
				content = (Content) partAccessor.getFirstElement();
				if (content == null) {
					// Nothing to validate for an empty part accessor
					continue;
				}
				// For element parts the schema comes from the referenced component's runtime
				// provider, which validateDefinition resolves during deploy.
				schema = part.getReferencedComponent().getRuntimeProvider();
			} 
			else {
				content = (Content) partAccessor;
				// Type parts use a schema generated once for each part name and cached in
				// partAccessorSchemas.
				schema = getPartAccessorSchema(partName, part.getSchemaComponentQName());
			}
			
			try {
				schema.validate(content);
			} catch (SchemaException se) {
				throw new MessageValidationException("Error validating message. " + se.getMessage());
			} catch (SchemaValidationException sve) {
				throw new MessageValidationException(sve.getMessage());
			}
		}
	}

	/**
	 * Runs only during deploy. It checks the accessor elements, validates each part into a fresh
	 * DOM document, serializes that document over the definition file, and resets the Axiom
	 * builder so this document is rebuilt lazily from the rewritten file.
	 */
	private void validateDefinition() throws MessageValidationException {
		if (messageDefinition == null)
			throw new IllegalStateException("message has no definition");
		
		InterfaceMessage interfaceMessage = getMetadata();
		if (interfaceMessage == null)
			throw new MessageValidationException("Abstract message " + componentName + " is undefined");

		Element documentElement = getDocumentElement();
		if (! documentElement.getLocalName().equals("message"))
			throw new MessageValidationException("Expected root element with localName 'message'.");

		// Only element children are checked; text and comment nodes are ignored. Each accessor
		// must be unqualified and named after a defined part, and nothing in this loop rejects two
		// accessors for the same part.
		NodeList nodeList = documentElement.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				Element child = (Element) nodeList.item(i);
				String ns = (child.getNamespaceURI() == null) ? "" : child.getNamespaceURI();
				if (ns.equals("") == false)
				{
					throw new MessageValidationException("Element " +  new QName(child.getNamespaceURI(), child.getLocalName()) + " is is invalid. Part accessor element must have no namespace.");
				}
				if (interfaceMessage.getPart(child.getLocalName()) == null)
					throw new MessageValidationException("Part accessor defined for part '" + child.getLocalName() + "' fails to match a part defined on abstract message");
			}
		}
		
		// The context class loader is switched to the extension factory's loader so that JAXP
		// factory lookup and schema loading resolve through it; the finally block at the end
		// restores the saved loader.
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		try {
			ExtensionFactoryContext efc = getExtensionFactory().getFactoryContext();
			Thread.currentThread().setContextClassLoader(efc.getClassLoader());

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    factory.setNamespaceAware(true);
		    DocumentBuilder documentBuilder = null;
			try {
				documentBuilder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException pe) {
				throw new MessageValidationException("Error validating message. " + pe);
			}  
		    Document newSourceDocument = documentBuilder.newDocument();

		    String defaultMessageNS = "http://mibetix.org/specification/eoa/ext/message/default/1.0";
		    
		    // The rewritten root lives in the default message namespace and names the message by a
		    // QName attribute. For component {urn:x}Order it gets xmlns:ns="urn:x" and
		    // name="ns:Order".
		    Element newDocumentElement = newSourceDocument.createElementNS(defaultMessageNS, "message"); 
		    String ns = componentName.getNamespaceURI();
		    newDocumentElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns", ns);
		    newDocumentElement.setAttribute("name", "ns:" + componentName.getLocalPart());
		    newSourceDocument.appendChild(newDocumentElement);

		    // Parts are visited in metadata order, so the rewritten document lists its accessors
		    // in that order whatever their order in the source.
		    for (MessagePart part : interfaceMessage.getParts()) {
				// Get corresponding part accessor
				String partName = part.getName();
				OMElement partAccessor = getPartAccessor(partName);
				if (partAccessor == null)
					throw new MessageValidationException("Concrete instance of abstract message part " + part.getName() + " is undefined");

				SchemaDocument schema = null;
				Content content = null;

				if (part.getSchemaComponentType() == SchemaComponent.Type.ELEMENT_DECLARATION) {
					content = (Content) partAccessor.getFirstElement();
					if (content == null) {
						// Simply copy 'null' element
						Node temp = newSourceDocument.importNode((Node)partAccessor, true);
						((Element)temp).setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "");
						newDocumentElement.appendChild(temp);
						continue;
					}
					RootComponent.ComponentName schemaName = part.getReferencedComponent().getName();
					// Resolving the schema through the component context first makes sure its
					// runtime provider is available to the next step; a deployment failure there
					// fails this validation.
					ComponentReference<Schema> cr = new SchemaReferenceInternal(schemaName);
					try {
						componentContext.findReferencedComponent(cr);
					}
					catch (DeploymentException de) {
						throw new MessageValidationException(de);
					}
					schema = part.getReferencedComponent().getRuntimeProvider();
				} 
				else {
					content = (Content) partAccessor;
					schema = getPartAccessorSchema(partName, part.getSchemaComponentQName());
				}
				
				// Validate the content, collecting the result as a new DOM document.
				DOMHandler domHandler;
				try {
					// The handler receives the validation output and assembles it into a new DOM
					// document, which replaces the source content of the part.
					domHandler = new DOMHandler(true, true);
				} catch (ParserConfigurationException pe) {
					throw new MessageValidationException(pe);
				}
				// The anonymous handler appends to this list instead of throwing, and it records
				// warnings as well as errors, so any warning also fails deployment.
				final List<String> errorMessages = new ArrayList<String>();
				
				try {
					schema.validate(content, domHandler, domHandler, new ErrorHandler(){
						public void error(SAXParseException spe) throws SAXException {
							errorMessages.add(spe.getMessage());
						}
						public void warning(SAXParseException spe) throws SAXException {
							errorMessages.add(spe.getMessage());
						}
						public void fatalError(SAXParseException spe) throws SAXException {
							errorMessages.add(spe.getMessage());
						}
					});
				} catch (SchemaException se) {
					throw new MessageValidationException("Error validating message. " + se.getMessage());
				}
				// Collected messages are joined, each followed by two spaces, so "a" and "b"
				// become "a  b  ".
				if (errorMessages.size() > 0) {
					Iterator<String> messageIterator = errorMessages.iterator();
					StringBuilder errorMessage = new StringBuilder();
					while (messageIterator.hasNext()) {
						errorMessage.append(messageIterator.next() + "  ");
					}
					throw new MessageValidationException(errorMessage.toString());
				}

				Document result = domHandler.getDocument();
				// Element parts are rewrapped in a new unqualified accessor named after the part,
				// and the validated element is moved into it; a null result leaves the accessor
				// empty.
				if (part.getSchemaComponentType() == SchemaComponent.Type.ELEMENT_DECLARATION) {
					Element newPartAccessorElement = newSourceDocument.createElementNS(null, partName);
					newDocumentElement.appendChild(newPartAccessorElement);
					
					if (result != null) {
						Element temp = result.getDocumentElement();
						newSourceDocument.adoptNode(temp); 
						newPartAccessorElement.appendChild(temp);
					}
				} 
				else {
					// Copy content
					Element temp = result.getDocumentElement();
					// For type parts the validated document's root is the accessor element itself,
					// so it is appended straight under the new root.
					newSourceDocument.adoptNode(temp);
					newDocumentElement.appendChild(temp);
				}
			}

		    // Overwrite the message definition with the validated document.
			Writer writer = null;
			try {
				// Opening with append set to false truncates the definition file before writing.
				writer = new OutputStreamWriter(new FileOutputStream(messageDefinition, false), "UTF-8");
				   DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
				   DOMImplementationLS impl  = (DOMImplementationLS) registry.getDOMImplementation("LS");
				   LSSerializer serializer = impl.createLSSerializer();
				   // No XML declaration is written, so the file starts directly with the message
				   // element.
				   serializer.getDomConfig().setParameter("xml-declaration",false);
				   LSOutput destination = impl.createLSOutput();
				   destination.setCharacterStream(writer);  
				   destination.setEncoding("UTF-8");
				   // Normalizing merges adjacent text nodes left by the imports and adoptions
				   // before serialization.
				   newSourceDocument.normalize();
				   serializer.write(newSourceDocument, destination);
			}
			finally {
				// The writer is flushed and closed even when serialization throws.
				if (writer != null) {
					writer.flush();
					writer.close();
				}
			}
			// Close the current builder.
			if (builder != null) {
				((StAXOMBuilder)builder).close();
			}
			// Rebuild this document from the rewritten definition.
			((DocumentElement) this.documentElement).detachFromDocument();
			// The rebuild reads the file just written, so the in-memory tree now reflects the
			// validated content rather than the parsed source.
			InputStream in = messageDefinition.newInputStream();
			XMLStreamReader reader = STAXUtils.createXMLStreamReader(in, "UTF-8");
			// A fresh factory of the same class is created reflectively, which needs a public
			// no-argument constructor, while the current factory is kept as the builder factory.
			ContentBuilder contentBuilder = new ContentBuilder((OMFactory) getOMFactory().getClass().newInstance(), reader);
			contentBuilder.setOMDocument(this);
			contentBuilder.setOMBuilderFactory(getOMFactory());
			builder = contentBuilder;
			// Clearing done marks the document as incomplete, so later navigation pulls nodes from
			// the new builder.
			done = false;
		} 
		catch (Exception ex) {
			throw new MessageValidationException("Error validating message. " + ex);
		}
		finally {
			// Restores the caller's context class loader on both success and failure.
			if (current!= null)
				Thread.currentThread().setContextClassLoader(current);
		}
	}

	public RootComponent.ComponentType getReferencedComponentType() {
		return RootComponent.ComponentType.MESSAGE;
	}
	
	/**
	 * Deployment is a tri-state check. Because the lock is reentrant, a nested deploy of this
	 * message on the same thread while references are resolved finds null and reports a circular
	 * reference, and other threads wait. An already deployed message returns at once. The finally
	 * block resets null to false on failure; on success it also sets false briefly, which the lock
	 * hides, before the next statement sets true.
	 */
	public synchronized void deploy(ComponentContext componentContext) throws DeploymentException {
		if (isDeployed == null) {
			throw new DeploymentException(
				 "Runtime component " + getFragmentIdentifier() + 
				 " is circularly referenced by " + ComponentDeployment.CurrentReference.getCurrentReference());
		}
		if (isDeployed)
			return;
		isDeployed = null;
		this.componentContext = componentContext;
		try {
			validateDefinition();
		} catch (MessageValidationException se) {
			throw new DeploymentException("Runtime message instance " + componentName + " is not valid. " + se.getMessage());
		} finally {
			// A failed deploy leaves the message undeployed, so it may be deployed again.
			if (isDeployed == null)
				isDeployed = false;
		}
		isDeployed = true;
	}

	/**
	 * The in-progress null state counts as not deployed.
	 */
	public synchronized boolean isDeployed() {
		if (isDeployed == null)
			return(false);
		return isDeployed;
	}

	/**
	 * A WSDL 2.0 style message carries its content as the first element inside the first accessor.
	 * Calling buildNext on it asks the builder for the next node before the element is handed out,
	 * and an empty accessor yields null.
	 */
	public synchronized Content getContent() {
		// Must be a WSDL 2.0 style message;
		if (getMetadata().isWSDL20Style() == false) {
			throw new UnsupportedOperationException("Message " + componentName + " is not a WSDL 2.0 style message");
		}
		OMElement content = getOMDocumentElement().getFirstElement().getFirstElement();
		if (content != null) {
			content.buildNext();
		}
		return (Content)content;
	}

	/**
	 * WSDL 2.0 messages ignore the part name and return the single content. Otherwise element
	 * parts yield the accessor's first child, or null when it is empty, and type parts yield the
	 * accessor element itself.
	 */
	public synchronized Content getContent(String partName) {

		if (getMetadata().isWSDL20Style()) {
			return getContent();
		}

		MessagePart abstractPart = getMetadata().getPart(partName);
		if (abstractPart == null)
			throw new IllegalArgumentException("Message part '" + partName + "' is undefined for message " + componentName + ".");
		OMElement partAccessor = getPartAccessor(partName);
		if (abstractPart.getSchemaComponentType() == SchemaComponent.Type.ELEMENT_DECLARATION) {
			OMElement content = partAccessor.getFirstElement();
			if (content != null) {
				content.buildNext();
			}
			return (Content)content;
		}
		return (Content)partAccessor;
	}

	/**
	 * The system fault message always writes to its "payload" part; other messages must be WSDL
	 * 2.0 style and write to their first part. The content must belong to this document, replaces
	 * all existing children of the accessor, and null only clears the accessor.
	 */
	public synchronized void setContent(Content content) {
		String partName = null;
		if (componentName.equals(SystemFault.MESSAGE_NAME)) {
			partName = "payload";
		}
		else {
			// Assert WSDL 2.0
			if (getMetadata().isWSDL20Style() == false) {
				throw new UnsupportedOperationException("Message " + componentName + " is not a WSDL 2.0 style message");
			}
			if (getMetadata().getParts().size() == 0) {
				throw new IllegalArgumentException("Abstract message " + componentName + " defines no parts.");
			}
			// Use the first part
			MessagePart abstractPart = getMetadata().getParts().iterator().next();
			partName = abstractPart.getName();
		}
		
		PartAccessor partAccessor = getPartAccessor(partName);
		
		// Set the part content through the accessor *directly* in a WSDL 2.0 specific manner 
		if (content != null) {
			// Content created by another document is rejected with the standard DOM wrong-document
			// error.
			if (! content.getOwnerDocument().equals(this))
				throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
						DOMMessageFormatter.formatMessage(DOMMessageFormatter.DOM_DOMAIN,
				                                          "WRONG_DOCUMENT_ERR", null));

			partAccessor.discardContent();
			partAccessor.addChild((OMElement)content);
		}
		else
			partAccessor.discardContent();
	}

	/*
	 * Set the content of the part. 
	 * Consume the *content* and set-it in the correct part accessor. 
	 */
	public synchronized void setContent(String partName, Content content) {
		// Fault messages ignore partName and go through the single-content path.
		if (componentName.equals(SystemFault.MESSAGE_NAME)) {
			setContent(content);
			return;
		}

		MessagePart abstractPart = getMetadata().getPart(partName);
		if (abstractPart == null)
			throw new IllegalArgumentException("Message part '" + partName + "' is undefined for message " + componentName + ".");
		
		// The part name is checked first, so a WSDL 2.0 message still rejects an unknown part
		// before the content is sent to its first part.
		if (getMetadata().isWSDL20Style()) {
			setContent(content);
			return;
		}
		
		// Set the content on the part accessor
		PartAccessor partAccessor = getPartAccessor(partName);
		if (abstractPart.getSchemaComponentType() == SchemaComponent.Type.ELEMENT_DECLARATION) {
			if (content != null) {
				if (! content.getOwnerDocument().equals(this))
					throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
							DOMMessageFormatter.formatMessage(DOMMessageFormatter.DOM_DOMAIN,
					                                          "WRONG_DOCUMENT_ERR", null));
				
				partAccessor.discardContent();
				partAccessor.addChild((OMElement)content);
			} else {
				partAccessor.discardContent();
			}
		}
		else {
			if (content != null) {
				if (! content.getOwnerDocument().equals(this))
					throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
							DOMMessageFormatter.formatMessage(DOMMessageFormatter.DOM_DOMAIN,
					                                          "WRONG_DOCUMENT_ERR", null));

				// The content *must* be correctly typed.
				QName expectedType = new QName("", partName);
				// For type parts the content must be the accessor element itself, named exactly
				// after the part and unqualified. For part "amount", <amount> is accepted and
				// {urn:x}amount is rejected.
				QName actualType = new QName(content.getNamespaceURI(), content.getLocalName());
				if (expectedType.equals(actualType) == false)
					throw new IllegalArgumentException("Content incorrectly typed for part '" + partName + "' defined on message " + componentName + ". Found " + actualType + ". Expected part accessor element " + expectedType + "." );
					
				// Add part content. Detach the unused part accessor.
				getOMDocumentElement().build();
				partAccessor.detach();
				getOMDocumentElement().addChild((OMElement)content);
			} else {
				partAccessor.discardContent();
			}
		}
	}

	/**
	 * Resolves the fragment to its part, requires that part to have content, and adjusts the
	 * stream context around that content. The expression is evaluated against this whole message,
	 * and the context is restored only if adjustContext succeeded.
	 */
	public synchronized String evaluateString(QName fragmentName) throws EvaluationException {
		MessageFragment fragment = getMetadata().getFragment(fragmentName);
		if (fragment == null)
			throw new IllegalArgumentException("Message fragment " + fragmentName + ", is undefined for message " + componentName + ".");

		ContextInfo contextInfo = null;
		Content partContent = null;
		try {
			partContent = getContent(fragment.getPartName());
			if (partContent == null)
				throw new IllegalArgumentException("Message part '" + fragment.getPartName() + "' upon which fragment " + fragmentName + " is defined for message " + componentName + ", has no content.");
			
			contextInfo = STAXUtils.adjustContext(partContent);

            SchemaFragment schemaFragment = fragment.getSchemaFragment();
     		ExpressionRT expression = schemaFragment.getFragmentExpression().getRuntimeExpression();
			return expression.evaluateString(this);
		}
		finally {
			if (contextInfo != null)
				STAXUtils.restoreContext(contextInfo, partContent);
		}
	}

	/**
	 * Same flow as evaluateString, yielding the expression's Boolean result.
	 */
	public synchronized Boolean evaluateBoolean(QName fragmentName) throws EvaluationException {
		MessageFragment fragment = getMetadata().getFragment(fragmentName);
		if (fragment == null)
			throw new IllegalArgumentException("Message fragment " + fragmentName + ", is undefined for message " + componentName + ".");

		ContextInfo contextInfo = null;
		Content partContent = null;
		try {
			partContent = getContent(fragment.getPartName());
			if (partContent == null)
				throw new IllegalArgumentException("Message part '" + fragment.getPartName() + "' upon which fragment " + fragmentName + " is defined for message " + componentName + ", has no content.");

			contextInfo = STAXUtils.adjustContext(partContent);
			
			SchemaFragment schemaFragment = fragment.getSchemaFragment();
     		ExpressionRT expression = schemaFragment.getFragmentExpression().getRuntimeExpression();
			return expression.evaluateBoolean(this);
		}
		finally {
			if (contextInfo != null)
				STAXUtils.restoreContext(contextInfo, partContent);
		}
	}

	/**
	 * Same flow as evaluateString, yielding the expression's Number result.
	 */
	public synchronized Number evaluateNumber(QName fragmentName) throws EvaluationException {
		MessageFragment fragment = getMetadata().getFragment(fragmentName);
		if (fragment == null)
			throw new IllegalArgumentException("Message fragment " + fragmentName + ", is undefined for message " + componentName + ".");

		ContextInfo contextInfo = null;
		Content partContent = null;
		try {
			partContent = getContent(fragment.getPartName());
			if (partContent == null)
				throw new IllegalArgumentException("Message part '" + fragment.getPartName() + "' upon which fragment " + fragmentName + " is defined for message " + componentName + ", has no content.");

			contextInfo = STAXUtils.adjustContext(partContent);

			SchemaFragment schemaFragment = fragment.getSchemaFragment();
     		ExpressionRT expression = schemaFragment.getFragmentExpression().getRuntimeExpression();
			return expression.evaluateNumber(this);
		}
		finally {
			if (contextInfo != null)
				STAXUtils.restoreContext(contextInfo, partContent);
		}
	}

	/**
	 * Same flow as evaluateString, yielding a single DOM node.
	 */
	public synchronized Node evaluateNode(QName fragmentName) throws EvaluationException {
		MessageFragment fragment = getMetadata().getFragment(fragmentName);
		if (fragment == null)
			throw new IllegalArgumentException("Message fragment " + fragmentName + ", is undefined for message " + componentName + ".");

		ContextInfo contextInfo = null;
		Content partContent = null;
		try {
			partContent = getContent(fragment.getPartName());
			if (partContent == null)
				throw new IllegalArgumentException("Message part '" + fragment.getPartName() + "' upon which fragment " + fragmentName + " is defined for message " + componentName + ", has no content.");

			contextInfo = STAXUtils.adjustContext(partContent);

			SchemaFragment schemaFragment = fragment.getSchemaFragment();
     		ExpressionRT expression = schemaFragment.getFragmentExpression().getRuntimeExpression();
			return expression.evaluateNode(this);
		}
		finally {
			if (contextInfo != null)
				STAXUtils.restoreContext(contextInfo, partContent);
		}
	}
	
	/**
	 * Same flow as evaluateString, yielding a list of DOM nodes.
	 */
	public synchronized List<Node> evaluateNodes(QName fragmentName) throws EvaluationException {
		MessageFragment fragment = getMetadata().getFragment(fragmentName);
		if (fragment == null)
			throw new IllegalArgumentException("Message fragment " + fragmentName + ", is undefined for message " + componentName + ".");

		ContextInfo contextInfo = null;
		Content partContent = null;
		try {
			partContent = getContent(fragment.getPartName());
			if (partContent == null)
				throw new IllegalArgumentException("Message part '" + fragment.getPartName() + "' upon which fragment " + fragmentName + " is defined for message " + componentName + ", has no content.");

			contextInfo = STAXUtils.adjustContext(partContent);

			SchemaFragment schemaFragment = fragment.getSchemaFragment();
     		ExpressionRT expression = schemaFragment.getFragmentExpression().getRuntimeExpression();
			return expression.evaluateNodes(this);
		}
		finally {
			if (contextInfo != null)
				STAXUtils.restoreContext(contextInfo, partContent);
		}
	}
	
	public void setComponentName(RootComponent.ComponentName componentName) {
		this.componentName = componentName;
	}

	public void setMessageDefinition(MessageDefinition messageDefinition) {
		this.messageDefinition = messageDefinition;
	}

	/**
	 * Not cached: each call asks the system context, and the result is null when the system has no
	 * message of this name, which validate and validateDefinition check for.
	 */
	public InterfaceMessage getMetadata() {
		return SystemContext.getContext().getSystem().getMessage(componentName);
	}
	
	/**
	 * Its factory context supplies the class loader used by validateDefinition.
	 */
	public abstract ExtensionFactory getExtensionFactory();
	
	@Override
	public String toString() {
		// Delegates to the root element, so the text shown is the element's own rendering.
		return getDocumentElement().toString();
	}

	/**
	 * Finds the first child element of the root whose local name equals the part name, ignoring
	 * namespaces. It returns null when none matches, and the cast expects the factory to create
	 * accessor elements as PartAccessor instances.
	 */
	private PartAccessor getPartAccessor(String partName) {

		// Find the child part accessor element matching the part name.
		OMElement messageElement = getOMDocumentElement();
		OMElement firstChild = messageElement.getFirstElement();
		
		OMElement answer = null;
		if (firstChild.getLocalName().equals(partName)) {
			answer = firstChild;
		}
		else {
			// Non-element siblings such as whitespace text are skipped, and the walk stops at the
			// first match.
			for (OMNode sibling = firstChild.getNextOMSibling(); sibling != null; sibling = sibling.getNextOMSibling()) {
				if (sibling.getType() == OMNode.ELEMENT_NODE) {
					OMElement temp = (OMElement)sibling;
					if (temp.getLocalName().equals(partName)) {
						answer = temp;
						break;
					}
				}
			}
		}
		return (PartAccessor)answer;
	}

	/**
	 * Generates, once for each part name, an XML Schema containing a single global element named
	 * after the part with the part's type. For part "amount" of xs:int this gives <xs:element
	 * name="amount" type="xs:int"/>. The cache key is the part name only, so a later call with a
	 * different type for the same name gets the cached schema.
	 */
	private SchemaDocument getPartAccessorSchema(String partName, QName partType) throws MessageValidationException {

		if (partAccessorSchemas == null) {
			partAccessorSchemas = new HashMap<String, SchemaDocument>();
		}
		SchemaDocument schema = partAccessorSchemas.get(partName);

		if (schema == null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    factory.setNamespaceAware(true);
		    DocumentBuilder documentBuilder = null;
			try {
				documentBuilder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException pe) {
				throw new MessageValidationException("Error creating part accessor schema. " + pe);
			}  

			// Auto-gen a schema to represent the part accessor
			Document xsd = documentBuilder.newDocument();
			// Create a root XSD schema, create in the XSD namespace.
			Element root = xsd.createElementNS("http://www.w3.org/2001/XMLSchema", "xs:schema");
			root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xs", "http://www.w3.org/2001/XMLSchema");
			// Unqualified form matches the rule enforced elsewhere that accessor elements carry no
			// namespace.
			root.setAttribute("elementFormDefault", "unqualified");
			xsd.appendChild(root);
			String prefix = null;
			// Built-in XML Schema types reuse the xs prefix. Any other type namespace is bound to
			// the ns prefix and imported without a schema location, so resolving it is left to the
			// schema factory and component context.
			if (partType.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema")) {
				prefix = "xs";
			}
			else {
				root.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:ns", partType.getNamespaceURI());
				prefix = "ns";
				// Import the part type
				Element importElement = xsd.createElementNS("http://www.w3.org/2001/XMLSchema","xs:import");
				importElement.setAttribute("namespace", partType.getNamespaceURI());
				root.appendChild(importElement);
			}
			// Create part accessor element declaration
			Element partAccessorDecl = xsd.createElementNS("http://www.w3.org/2001/XMLSchema","xs:element");
			partAccessorDecl.setAttribute("name", partName);
			partAccessorDecl.setAttribute("type", prefix + ":" + partType.getLocalPart());
			root.appendChild(partAccessorDecl);

			// readSchemas is given the component context stored by deploy and may return several
			// documents; only the first one the set's iterator returns is used.
			SchemaFactory sf = SystemContext.getContext().getSystem().getSchemaFactory("http://www.w3.org/2001/XMLSchema");
			if (sf == null)
				throw new MessageValidationException("Unable to auto-gen part accessor schema. SchemaFactory of type " + "http://www.w3.org/2001/XMLSchema" + " is undefined.");
			try {
				Set<SchemaDocument> set = sf.readSchemas(componentContext, new DOMSource(xsd));
				schema = set.iterator().next();
				// Only a successfully read schema is cached, so a failure is retried on the next
				// call.
				partAccessorSchemas.put(partName, schema);
			}
			catch (SchemaException ex) {
				throw new MessageValidationException("Error creating part accessor schema. " + ex);
			}
		}
		return schema;
	}
	
    /**
     * Minimal reference to a schema by name, built only so that validateDefinition can ask the
     * component context to resolve that schema; it reports the SCHEMA type and the Schema class.
     */
    private static class SchemaReferenceInternal implements ComponentReference<Schema> {

        private RootComponent.ComponentName schemaName;

    	public SchemaReferenceInternal(RootComponent.ComponentName schemaName) {
    		this.schemaName = schemaName;
    	}
    	
		public FragmentIdentifier getFragmentIdentifier() {
			return new FragmentIdentifier("foo", FragmentIdentifier.Scheme.EOA, "bar", "");
		}

		/**
		 * Always throws, so the context must resolve the schema by name, class and type without
		 * asking this reference for the component.
		 */
		public Schema getReferencedComponent() {
			throw new UnsupportedOperationException();
		}

		public Class<Schema> getReferencedComponentClass() {
			return Schema.class;
		}

		public RootComponent.ComponentName getReferencedComponentName() {
			return schemaName;
		}

		public RootComponent.ComponentType getReferencedComponentType() {
			return RootComponent.ComponentType.SCHEMA;
		}
    }
}
