/*
 * Reads the XML file named by the first argument into a Content and prints that one parsed tree
 * three ways, each through a serialization singleton. A fresh OMDOMFactory document serves as the
 * ContentFactory, so the Content is owned by that document.
 */
package org.mibetix.open.eoa.aspect.axiom;

import java.io.FileInputStream;

import org.apache.axiom.om.impl.dom.factory.OMDOMFactory;
import org.mibetix.specification.eoa.component.message.rt.Content;
import org.mibetix.specification.eoa.component.message.rt.ContentFactory;
import org.mibetix.specification.eoa.ext.message.ContentSerializationBadgerJSON;
import org.mibetix.specification.eoa.ext.message.ContentSerializationMappedJSON;

/**
 * The README example: parses the XML file given and prints it as XML, mapped JSON and BadgerFish.
 */
public class ContentExample {

	public static void main(String[] args) throws Exception {
		// The cast works only because the Axiom DOM document also implements the specification's
		// ContentFactory.
		ContentFactory factory = (ContentFactory) new OMDOMFactory().getDocument();
		// With no argument, args[0] throws ArrayIndexOutOfBoundsException before anything is
		// parsed.
		Content content = factory.parseContent(new FileInputStream(args[0]));
		System.out.println(content.toXML());
		System.out.println(content.serializeContent(ContentSerializationMappedJSON.getInstance()));
		System.out.println(content.serializeContent(ContentSerializationBadgerJSON.getInstance()));
	}
}
