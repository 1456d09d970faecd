package org.mibetix.open.eoa.system.plugin.release.util;

import java.io.StringWriter;

import org.w3c.dom.Node;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

/**
 * Writes a DOM node out as XML text.
 */
public class DOMSerializer {
   /**
    * Serializes the node; a document gets an XML declaration naming UTF-8.
    */
   public static String serializeNode(Node node) throws Exception {
      DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
      DOMImplementationLS impl = (DOMImplementationLS) registry.getDOMImplementation("LS");
      LSSerializer serializer = impl.createLSSerializer();
      StringWriter writer = new StringWriter();
      LSOutput destination = impl.createLSOutput();
      destination.setCharacterStream(writer);
      destination.setEncoding("UTF-8");
      serializer.write(node, destination);
      return writer.toString();
   }
}
