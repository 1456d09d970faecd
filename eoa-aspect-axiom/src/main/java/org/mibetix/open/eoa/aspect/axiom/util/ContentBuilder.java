package org.mibetix.open.eoa.aspect.axiom.util;

import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMDocument;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;

/**
 * StAXOMBuilder that allows the OM document of the builder to be replaced.
 */
public class ContentBuilder
    extends StAXOMBuilder {

  /**
   * Replaces the document field inherited from StAXOMBuilder, so later building uses the given
   * document instead.
   */
  public ContentBuilder(OMFactory ombuilderFactory, XMLStreamReader parser) {
    super(ombuilderFactory, parser);
  }

  public void setOMDocument(OMDocument document) {
    this.document = document;
  }
}
