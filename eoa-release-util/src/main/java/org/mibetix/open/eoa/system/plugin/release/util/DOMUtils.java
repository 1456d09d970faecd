package org.mibetix.open.eoa.system.plugin.release.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Lookups of direct child elements by qualified name in a namespace-aware DOM.
 */
public class DOMUtils {
   /**
    * Returns the first direct child element with the given namespace and local name, or null.
    */
   public static Element getChildElement(Element parent, QName name) {
      List<Element> kids = getChildElements(parent, name);
      return kids.isEmpty() ? null : kids.get(0);
   }

   /**
    * Returns the direct child elements with the given namespace and local name, in document order.
    */
   public static List<Element> getChildElements(Element parent, QName name) {
      List<Element> kids = new ArrayList<Element>();
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n.getNodeType() == Node.ELEMENT_NODE
               && name.getNamespaceURI().equals(n.getNamespaceURI() == null ? "" : n.getNamespaceURI())
               && name.getLocalPart().equals(n.getLocalName())) {
            kids.add((Element) n);
         }
      }
      return kids;
   }

   /**
    * Returns the element's text content; an absent element gives the empty string.
    */
   public static String getText(Element element) {
      return element == null ? "" : element.getTextContent();
   }
}
