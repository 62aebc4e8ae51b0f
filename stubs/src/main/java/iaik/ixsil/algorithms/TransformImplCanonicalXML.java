// Stand-in for IAIK IXSIL's iaik.ixsil.algorithms.TransformImplCanonicalXML: the canonical XML 1.0 (without comments) transform.
package iaik.ixsil.algorithms;

public class TransformImplCanonicalXML extends Transform {

  public TransformImplCanonicalXML() {
    super("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
  }
}
