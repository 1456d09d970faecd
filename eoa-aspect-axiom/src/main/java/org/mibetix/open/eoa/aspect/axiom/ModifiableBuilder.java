/*
 * Setters for a builder's target OMDocument and its parser-accessed flag.
 */
package org.mibetix.open.eoa.aspect.axiom;

import org.apache.axiom.om.OMDocument;

public interface ModifiableBuilder {

	void setOMDocument(OMDocument document);

	void setParserAccessed(boolean accessed);
}
