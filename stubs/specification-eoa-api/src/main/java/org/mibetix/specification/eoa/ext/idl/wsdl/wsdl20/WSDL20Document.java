/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.idl.wsdl.wsdl20;

import org.mibetix.specification.eoa.ext.idl.wsdl.WSDLDocument;

/** A WSDL 2.0 document. */
public interface WSDL20Document extends WSDLDocument {
}
