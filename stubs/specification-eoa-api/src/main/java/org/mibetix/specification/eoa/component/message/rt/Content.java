/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.message.rt;

import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Message content: a DOM element that can also be read as a stream and serialized. */
public interface Content extends Element {
	/** A reader over the element that does not build it. */
	XMLStreamReader getReader();

	/** The owner document. */
	ContentFactory getFactory();

	/** XML in UTF-8. */
	String toXML();

	String serializeContent(ContentSerialization serialization);

	String serializeContent(ContentSerialization serialization, String encoding);

	Content setOwnerDocument(Document owner);
}
