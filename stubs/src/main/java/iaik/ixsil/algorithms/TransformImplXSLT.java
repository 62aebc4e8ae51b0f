// Stand-in for IAIK IXSIL's iaik.ixsil.algorithms.TransformImplXSLT: the XSLT transform with its style sheet.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.util.URI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TransformImplXSLT extends Transform {

  private Element styleSheet_;

  public TransformImplXSLT() {
    super("http://www.w3.org/TR/1999/REC-xslt-19991116");
  }

  /** The xsl:stylesheet element; the base URI (for includes) is not needed by the element form. */
  public void setStyleSheet(Element styleSheet, URI baseURI) {
    styleSheet_ = styleSheet;
  }

  public Element getStyleSheet() {
    return styleSheet_;
  }

  public Element toElement(Document doc) throws AlgorithmException {
    if (styleSheet_ == null) {
      throw new AlgorithmException("No style sheet set for the XSLT transform", null);
    }
    Element transform = super.toElement(doc);
    transform.appendChild(doc.importNode(styleSheet_, true));
    return transform;
  }
}
