/*
 * An Axiom OMElement that can additionally discard its content.
 */
package org.mibetix.open.eoa.aspect.axiom;

import org.apache.axiom.om.OMElement;

public interface PartAccessor extends OMElement {

	void discardContent();
}
