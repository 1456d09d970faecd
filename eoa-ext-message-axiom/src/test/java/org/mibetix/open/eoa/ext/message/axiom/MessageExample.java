/*
 * Builds a small in-memory runtime for the message tests: an inline XSD compiled with JAXP,
 * message parts, XPath fragments and an interface message, all reached through the proxied System
 * that getSystem returns. The constructor fills the parts and fragments maps, which the anonymous
 * InterfaceMessage reads live on each call, and then installs the proxy. read parses a message
 * definition into an Order whose message factory shares this runtime's factory context. main runs
 * read, then deploy on the component context, then evaluates every fragment in insertion order.
 */
package org.mibetix.open.eoa.ext.message.axiom;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Validator;

import org.apache.axiom.om.impl.dom.factory.OMDOMFactory;
import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;
import org.mibetix.open.eoa.aspect.axiom.util.ContentBuilder;
import org.mibetix.open.eoa.aspect.axiom.util.STAXUtils;
import org.mibetix.open.eoa.ext.message.axiom.util.MessageDefinition;
import org.mibetix.specification.eoa.DeploymentClassLoader;
import org.mibetix.specification.eoa.component.ComponentContext;
import org.mibetix.specification.eoa.component.ComponentDeployment;
import org.mibetix.specification.eoa.component.FragmentIdentifier;
import org.mibetix.specification.eoa.component.RootComponent;
import org.mibetix.specification.eoa.component.message.InterfaceMessage;
import org.mibetix.specification.eoa.component.message.MessageFragment;
import org.mibetix.specification.eoa.component.message.MessagePart;
import org.mibetix.specification.eoa.component.message.rt.Content;
import org.mibetix.specification.eoa.component.types.Schema;
import org.mibetix.specification.eoa.component.types.SchemaComponent;
import org.mibetix.specification.eoa.component.types.SchemaFragment;
import org.mibetix.specification.eoa.component.types.rt.ExpressionRT;
import org.mibetix.specification.eoa.component.types.rt.SchemaDocument;
import org.mibetix.specification.eoa.component.types.rt.SchemaException;
import org.mibetix.specification.eoa.component.types.rt.SchemaValidationException;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.ExtensionFactoryContext;
import org.mibetix.specification.eoa.ext.expression.EvaluationException;
import org.mibetix.specification.eoa.ext.message.MessageFactory;
import org.mibetix.specification.eoa.ext.schema.SchemaFactory;
import org.mibetix.specification.eoa.system.SystemContext;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * The README example and the runtime's part in the tests: message parts "order" (an element) and,
 * unless WSDL 2.0 style, "total" (xs:decimal), JAXP schemas, XPath fragments.
 */
public class MessageExample extends SystemContext {

	static final String NS = "urn:example:order", XS = XMLConstants.W3C_XML_SCHEMA_NS_URI;
	static final RootComponent.ComponentName NAME = new RootComponent.ComponentName(NS, "OrderMessage");
	/**
	 * Declares an "order" element with one or more string "item" children (minOccurs defaults to
	 * 1) and a required int "id" attribute; elementFormDefault qualified puts the items in NS,
	 * which is why the fragments write "o:item" and not "item".
	 */
	static final String XSD = "<xs:schema xmlns:xs='" + XS + "' targetNamespace='" + NS
		+ "' elementFormDefault='qualified'><xs:element name='order'><xs:complexType><xs:sequence>"
		+ "<xs:element name='item' type='xs:string' maxOccurs='unbounded'/></xs:sequence>"
		+ "<xs:attribute name='id' type='xs:int' use='required'/></xs:complexType></xs:element></xs:schema>";

	public static void main(String[] args) throws Exception {
		MessageExample runtime = new MessageExample(false);
		Order message = runtime.read(new MessageDefinition(args[0]));
		message.deploy(runtime.context);
		// Echoes the definition file's bytes, decoded as UTF-8, before the fragment values.
		System.out.println(new String(Files.readAllBytes(message.getMessageDefinition().toPath()), "UTF-8"));
		// LinkedHashMap order gives "id" first, then "items"; for a body such as <order
		// id='7'><item>a</item><item>b</item></order> this prints "id = 7" and then "items = a",
		// since an XPath string value of a node-set is that of its first node.
		for (QName fragment : runtime.fragments.keySet())
			System.out.println(fragment.getLocalPart() + " = " + message.evaluateString(fragment));
	}

	/**
	 * Field initializers run after the SystemContext constructor and before the constructor body
	 * below, so context and both maps already exist when the constructor uses them.
	 */
	final ExtensionFactoryContext factoryContext =
		new ExtensionFactoryContext(null, new DeploymentClassLoader(new URL[0], getClass().getClassLoader()));
	final Map<QName, MessageFragment> fragments = new LinkedHashMap<QName, MessageFragment>();
	final Map<String, MessagePart> parts = new LinkedHashMap<String, MessagePart>();
	final ComponentDeployment deployment = new ComponentDeployment("org.example/order/1.0/jar");
	ComponentContext context = new ComponentContext(deployment, null);
	final SchemaFactory schemaFactory;

	MessageExample(final boolean wsdl20) throws Exception {
		// The provider must be set before readSchemas, which compiles the XSD through it.
		schemaFactory = new SchemaFactory() {{ provider = new XSDProvider(); }};
		// The XSDProvider always returns a singleton set, so next() cannot run out here.
		final SchemaDocument orderSchema = schemaFactory.readSchemas(context, new StreamSource(new StringReader(XSD))).iterator().next();
		Schema schema = new Schema() {
			public SchemaDocument getRuntimeProvider() { return orderSchema; }
			public ComponentName getName() { return new ComponentName(NS, "order"); }
			public ComponentType getComponentType() { return ComponentType.SCHEMA; }
			public FragmentIdentifier getFragmentIdentifier() { return null; }
		};
		deployment.getComponents().add(schema);
		part("order", SchemaComponent.Type.ELEMENT_DECLARATION, schema, null);
		// In WSDL 2.0 style only "order" stays, so getParts lists one part instead of two.
		if (!wsdl20)
			part("total", SchemaComponent.Type.TYPE_DEFINITION, null, new QName(XS, "decimal"));
		fragment("id", "/o:order/@id");
		fragment("items", "/o:order/o:item");
		final InterfaceMessage message = new InterfaceMessage() {
			public ComponentName getName() { return NAME; }
			public ComponentType getComponentType() { return ComponentType.MESSAGE; }
			public FragmentIdentifier getFragmentIdentifier() { return null; }
			public ComponentContext getComponentContext() { return context; }
			// A fresh list per call, in insertion order ("order", then "total"), so callers cannot
			// change the parts map.
			public List<MessagePart> getParts() { return new ArrayList<MessagePart>(parts.values()); }
			public MessagePart getPart(String partName) { return parts.get(partName); }
			public boolean isWSDL20Style() { return wsdl20; }
			public MessageFragment getFragment(QName fragmentName) { return fragments.get(fragmentName); }
		};
		// The handler answers getMessage with the message only for NAME, null for any other name;
		// every other method call on the proxy returns the schema factory.
		system = (org.mibetix.specification.eoa.system.System) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { org.mibetix.specification.eoa.system.System.class }, (proxy, method, args) -> {
				if (method.getName().equals("getMessage"))
					return NAME.equals(args[0]) ? message : null;
				return schemaFactory;
			});
	}

	private final org.mibetix.specification.eoa.system.System system;

	public org.mibetix.specification.eoa.system.System getSystem() {
		return system;
	}

	/** The message on the definition, as the runtime's message factory builds it. */
	Order read(MessageDefinition definition) throws Exception {
		// The builder gets the document after construction because Order needs the builder first;
		// setOMDocument closes that loop before the message is named or given its definition.
		OMDOMFactory factory = new OMDOMFactory();
		ContentBuilder builder = new ContentBuilder(factory, STAXUtils.createXMLStreamReader(definition.newInputStream(), "UTF-8"));
		Order message = new Order(builder, factory);
		builder.setOMDocument(message);
		message.setComponentName(NAME);
		message.setMessageDefinition(definition);
		return message;
	}

	class Order extends AbstractMessage {
		Order(ContentBuilder builder, OMDOMFactory factory) {
			super(builder, factory);
		}

		public ExtensionFactory getExtensionFactory() {
			// Each call builds a new MessageFactory, but all of them share this runtime's
			// factoryContext.
			return new MessageFactory() {
				public ExtensionFactoryContext getFactoryContext() { return factoryContext; }
			};
		}
	}

	/**
	 * An element part carries its Schema and no type name; a type part, such as "total", carries
	 * only the type QName.
	 */
	private void part(final String name, final SchemaComponent.Type type, final Schema schema, final QName typeName) {
		parts.put(name, new MessagePart() {
			public String getName() { return name; }
			public SchemaComponent.Type getSchemaComponentType() { return type; }
			public Schema getReferencedComponent() { return schema; }
			public QName getSchemaComponentQName() { return typeName; }
		});
	}

	/** An XPath fragment on "order"; prefix "o" is its namespace. */
	private void fragment(String name, String expression) throws JaxenException {
		final DOMXPath xpath = new DOMXPath(expression);
		// Binds the prefix the expressions use to the schema's target namespace, without which
		// "/o:order" would not resolve.
		xpath.addNamespace("o", NS);
		final ExpressionRT runtime = (ExpressionRT) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ExpressionRT.class }, (proxy, method, args) -> {
				try {
					switch (method.getName()) {
					// Each ExpressionRT method is matched by name to the Jaxen call on its first
					// argument; evaluating "/o:order/@id" as a number on id='7' gives 7.0.
					case "evaluateString": return xpath.stringValueOf(args[0]);
					case "evaluateBoolean": return xpath.booleanValueOf(args[0]);
					case "evaluateNumber": return xpath.numberValueOf(args[0]);
					case "evaluateNode": return xpath.selectSingleNode(args[0]);
					// Any method name not listed above, not only a node-list request, falls to
					// selectNodes.
					default: return xpath.selectNodes(args[0]);
					}
				} catch (JaxenException e) {
					// Jaxen's failure is kept as the cause, since EvaluationException is built
					// here without a message.
					throw (EvaluationException) new EvaluationException().initCause(e);
				}
			});
		// Two nested lambdas: the schema fragment yields an object whose one method returns the
		// proxied expression runtime.
		final SchemaFragment schemaFragment = () -> () -> runtime;
		fragments.put(new QName(NS, name), new MessageFragment() {
			public String getPartName() { return "order"; }
			public SchemaFragment getSchemaFragment() { return schemaFragment; }
		});
	}

	/** W3C XML Schema through JAXP. */
	class XSDProvider implements SchemaFactory.Provider {
		public String spi_getName() { return "xsd"; }
		public String spi_getExtensionType() { return XS; }

		public Set<SchemaDocument> spi_readSchemas(ComponentContext ctx, Source source) throws SchemaException {
			final javax.xml.validation.Schema schema;
			try {
				// A SAXException from compiling the source keeps only its message in the
				// SchemaException.
				schema = javax.xml.validation.SchemaFactory.newInstance(XS).newSchema(source);
			} catch (SAXException e) {
				throw new SchemaException(e.getMessage());
			}
			return Collections.<SchemaDocument>singleton(new SchemaDocument() {
				public void validate(Content content) throws SchemaException, SchemaValidationException {
					try {
						// Content is serialized with toXML and reparsed, and any failure, parse or
						// validation, becomes a SchemaValidationException.
						schema.newValidator().validate(new SAXSource(new InputSource(new StringReader(content.toXML()))));
					} catch (Exception e) {
						throw new SchemaValidationException(e.getMessage());
					}
				}

				public void validate(Content content, ContentHandler contentHandler, LexicalHandler lexicalHandler,
						ErrorHandler errorHandler) throws SchemaException {
					Validator validator = schema.newValidator();
					// With an error handler set, JAXP reports errors to it; validation only throws
					// if the handler throws, and that exception becomes a SchemaException.
					validator.setErrorHandler(errorHandler);
					SAXResult result = new SAXResult(contentHandler);
					result.setLexicalHandler(lexicalHandler);
					try {
						validator.validate(new SAXSource(new InputSource(new StringReader(content.toXML()))), result);
					} catch (Exception e) {
						throw new SchemaException(e.getMessage());
					}
				}
			});
		}
	}
}
