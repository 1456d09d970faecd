package org.mibetix.open.eoa.commons.util;

import java.io.StringWriter;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The README's example: parses the XML file named on the command line into a DOM with DOMHandler
 * and prints the DOM back as XML.
 */
public class DOMHandlerExample {

    public static void main(String[] args) throws Exception {
        DOMHandler handler = new DOMHandler(true, true);
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        XMLReader reader = spf.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
        reader.parse(new InputSource(args[0]));
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(handler.getDocument()), new StreamResult(out));
        System.out.println(out);
    }
}
