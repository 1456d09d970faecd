/*
 * Collects XML parse diagnostics and resolves schema and DTD references to classpath resources. As
 * ErrorHandler it records the message of every warning, error and fatal error in one list without
 * throwing, so callers inspect getErrorMessages afterwards. As EntityResolver it maps system IDs
 * by name suffix to bundled files and leaves other IDs to the parser's default resolution. It also
 * holds JAXP property and namespace URI constants and a nested checked DDLException.
 */
package org.mibetix.open.eoa.commons.util.ddl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class DDLParser implements ErrorHandler, EntityResolver {

    /**
     * Grows across every parse that uses this instance and is never cleared.
     */
    private List<String> errorMessages = new ArrayList<String>();
    static final String SCHEMA_LANGUAGE_ATTRIBUTE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    static final String XML_SCHEMA_LANGUAGE = "http://www.w3.org/2001/XMLSchema";
    static final String EXTERNAL_SCHEMA_PROPERTY = "http://apache.org/xml/properties/schema/external-schemaLocation";
    static final String XML_SCHEMA_NS_URI = "http://www.w3.org/2001/XMLSchema";
    static final String DDL_NS_URI = "http://mibetix.org/open/eoa/commons/util/ddl/1.0/";

    /**
     * Resources are loaded through this class's own loader, so they come from the classpath that
     * holds this class.
     */
    private ClassLoader cl = DDLParser.class.getClassLoader();

    public void error(SAXParseException spe) throws SAXException {
        errorMessages.add(spe.getMessage());
    }

    public void warning(SAXParseException spe) throws SAXException {
        errorMessages.add(spe.getMessage());
    }

    /**
     * Even fatal errors are only recorded, not rethrown.
     */
    public void fatalError(SAXParseException spe) throws SAXException {
        errorMessages.add(spe.getMessage());
    }

    /**
     * The messages of every error, warning and fatal error reported so far, in the order reported.
     */
    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public InputSource resolveEntity(String publicID, String systemID) throws SAXException {
        String loc = null;
        // Matching is by suffix, so any path or URL ending in the name is served; a system ID such
        // as ../schema/ddl.xsd resolves to ddl-1.0.xsd.
        if (systemID.endsWith("ddl.xsd")) {
            loc = "org/mibetix/open/eoa/commons/util/schema/ddl-1.0.xsd";
        } else if (systemID.endsWith("xml-schema.xsd")) {
            loc = "org/mibetix/open/eoa/container/standalone/xml-schema.xsd";
        } else if (systemID.endsWith("xml-schema.dtd")) {
            loc = "org/mibetix/open/eoa/container/standalone/xml-schema.dtd";
        } else if (systemID.endsWith("datatypes.dtd")) {
            loc = "org/mibetix/open/eoa/container/standalone/datatypes.dtd";
        }
        if (loc != null) {
            InputSource ins = new InputSource(cl.getResourceAsStream(loc));
            ins.setPublicId(publicID);
            ins.setSystemId(systemID);
            // The resources are read as UTF-8 whatever the parser would otherwise assume.
            ins.setEncoding("UTF-8");
            return ins;
        }
        // Returning null lets the parser open unknown system IDs itself.
        return null;
    }

    /**
     * A checked exception, visible only within this package, with the four usual Exception
     * constructors.
     */
    static class DDLException extends Exception {

        private static final long serialVersionUID = 1L;

        public DDLException() {
            super();
        }

        public DDLException(String message, Throwable cause) {
            super(message, cause);
        }

        public DDLException(String message) {
            super(message);
        }

        public DDLException(Throwable cause) {
            super(cause);
        }
    }
}
