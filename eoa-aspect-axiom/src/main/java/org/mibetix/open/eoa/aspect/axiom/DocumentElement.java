/*
 * Hooks to attach an element to its document or detach it, returning Content.
 */
package org.mibetix.open.eoa.aspect.axiom;

import org.mibetix.specification.eoa.component.message.rt.Content;

public interface DocumentElement {
	void attachToDocument();

	Content detachFromDocument();
}
