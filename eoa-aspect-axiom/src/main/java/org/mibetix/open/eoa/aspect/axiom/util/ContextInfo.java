/*
 * Holds the root element, parent and next sibling that adjustContext captures before it moves
 * content to the document root. restoreContext uses them to undo that move.
 */
package org.mibetix.open.eoa.aspect.axiom.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContextInfo {

  private Element documentElement;
  private Node partAccessor;
  private Node nextSibling;

  public ContextInfo(Element documentElement, Node partAccessor, Node nextSibling) {
    this.documentElement = documentElement;
    this.partAccessor = partAccessor;
    this.nextSibling = nextSibling;
  }

  public Element getDocumentElement() {
    return documentElement;
  }

  public Node getPartAccessor() {
    return partAccessor;
  }

  public Node getNextSibling() {
    return nextSibling;
  }
}
