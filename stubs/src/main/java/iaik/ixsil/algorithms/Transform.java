// Stand-in for IAIK IXSIL's iaik.ixsil.algorithms.Transform: an XMLDSig transform, written out as
// dsig:Transform element; the transforming itself is left to javax.xml.crypto.dsig, which takes the
// algorithm URI and parameters from here.
package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Transform {

  public static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

  private final String uri_;

  protected Transform(String uri) {
    uri_ = uri;
  }

  public String getURI() {
    return uri_;
  }

  public Element toElement(Document doc) throws AlgorithmException {
    Element transform = doc.createElementNS(DSIG_NS, "dsig:Transform");
    transform.setAttributeNS(null, "Algorithm", uri_);
    return transform;
  }
}
