/* Stand-in for the runtime's specification API, written from this project's callers (README: Stand-ins). */
package org.mibetix.specification.eoa.component.types.rt;

import org.mibetix.specification.eoa.component.message.rt.Content;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.ext.LexicalHandler;

/** A schema document that validates content. */
public interface SchemaDocument {
	void validate(Content content) throws SchemaException, SchemaValidationException;

	/** Emits the validated infoset into the handlers and reports problems to the error handler. */
	void validate(Content content, ContentHandler contentHandler, LexicalHandler lexicalHandler, ErrorHandler errorHandler)
		throws SchemaException;
}
