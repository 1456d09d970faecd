/*
 * Checks DDLParser as SAX entity resolver and error handler during XML Schema validation. validate
 * wraps a body in a ddl root whose schemaLocation points at a reserved .invalid host. That makes
 * validation depend on DDLParser supplying the schema, and the error handler given decides whether
 * errors throw or are collected.
 */
package org.mibetix.open.eoa.commons.util.ddl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DDLParserTest {

    /**
     * DefaultHandler ignores recoverable errors, so this one rethrows them to make validation stop
     * at the first.
     */
    private static final ErrorHandler THROWING = new DefaultHandler() {
        public void error(SAXParseException e) throws SAXParseException {
            throw e;
        }
    };

    private static void validate(String body, ErrorHandler errorHandler) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        spf.setValidating(true);
        SAXParser parser = spf.newSAXParser();
        // The schema language property switches the validating parser to XML Schema instead of DTD
        // validation.
        parser.setProperty(DDLParser.SCHEMA_LANGUAGE_ATTRIBUTE, DDLParser.XML_SCHEMA_LANGUAGE);
        XMLReader reader = parser.getXMLReader();
        // Validation can pass only if DDLParser answers that schema's system id itself.
        reader.setEntityResolver(new DDLParser());
        reader.setErrorHandler(errorHandler);
        reader.parse(new InputSource(new StringReader("<d:ddl xmlns:d='" + DDLParser.DDL_NS_URI + "'"
                + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
                + " xsi:schemaLocation='" + DDLParser.DDL_NS_URI + " http://unreachable.invalid/ddl.xsd'>"
                + body + "</d:ddl>")));
    }

    @Test
    public void resolvesBundledSchemaDuringValidation() throws Exception {
        validate("<table name='t'/>", THROWING);
        // the bundled schema is really applied: text directly inside ddl is refused
        assertThrows(SAXParseException.class, () -> validate("text", THROWING));
    }

    @Test
    public void collectsValidationErrors() throws Exception {
        DDLParser ddl = new DDLParser();
        // With DDLParser as error handler, the stray text no longer throws and is recorded as one
        // message instead.
        validate("text", ddl);
        assertEquals(1, ddl.getErrorMessages().size());
    }

    @Test
    public void leavesUnknownSystemIdsToTheParser() throws Exception {
        // Returning null tells the SAX parser to resolve this system id by itself.
        assertEquals(null, new DDLParser().resolveEntity(null, "http://example.invalid/other.xsd"));
    }
}
