/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.message.rt;

import java.io.IOException;
import java.io.InputStream;

import org.mibetix.specification.eoa.ext.feature.ws.appdata.ApplicationData;
import org.xml.sax.SAXException;

/** Creates, parses and imports content. */
public interface ContentFactory {
	/** A copy of the source, which stays unchanged. */
	Content importContent(Content source);

	Content createContent(String namespaceURI, String qualifiedName);

	Content parseContent(InputStream in) throws SAXException, IOException;

	Content parseContent(String content) throws SAXException, IOException;

	Content parseContent(InputStream in, ContentSerialization serialization) throws SAXException, IOException;

	Content parseContent(String content, ContentSerialization serialization) throws SAXException, IOException;

	Content parseContent(InputStream in, ContentSerialization serialization, String encoding) throws SAXException, IOException;

	Content parseContent(String content, ContentSerialization serialization, String encoding) throws SAXException, IOException;

	ApplicationData createApplicationData(String namespaceURI, String qualifiedName);
}
