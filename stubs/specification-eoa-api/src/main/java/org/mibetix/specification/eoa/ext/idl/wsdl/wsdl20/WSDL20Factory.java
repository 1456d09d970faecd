/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.ext.idl.wsdl.wsdl20;

import javax.xml.transform.Source;

import org.mibetix.specification.eoa.component.ComponentContext;
import org.mibetix.specification.eoa.ext.ExtensionFactory;
import org.mibetix.specification.eoa.ext.idl.IDLFactory;
import org.mibetix.specification.eoa.ext.idl.wsdl.WSDLException;

/** Reads WSDL 2.0 documents. */
public class WSDL20Factory extends IDLFactory {
	/** What the factory's provider implements. */
	public interface Provider extends ExtensionFactory.Provider {
		WSDL20Document spi_createDocument();

		WSDL20Document spi_createDocument(ComponentContext ctx, Source source) throws WSDLException;
	}

	/** A new, empty document. */
	public WSDL20Document createDocument() {
		return ((Provider) provider).spi_createDocument();
	}

	/** The document in the source, read in the context. */
	public WSDL20Document createDocument(ComponentContext ctx, Source source) throws WSDLException {
		return ((Provider) provider).spi_createDocument(ctx, source);
	}
}
