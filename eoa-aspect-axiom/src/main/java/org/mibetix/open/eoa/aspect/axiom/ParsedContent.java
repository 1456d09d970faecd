/*
 * Assigns an owning OMDocument to parsed content, yielding a Content result.
 */
package org.mibetix.open.eoa.aspect.axiom;

import org.apache.axiom.om.OMDocument;
import org.mibetix.specification.eoa.component.message.rt.Content;

public interface ParsedContent {
	Content setOwnerDocument(OMDocument document);
}
