// Stand-in for IAIK IXSIL's iaik.ixsil.algorithms.TransformImplExclusiveCanonicalXML: the exclusive canonical XML (without comments) transform.
package iaik.ixsil.algorithms;

public class TransformImplExclusiveCanonicalXML extends Transform {

  public TransformImplExclusiveCanonicalXML() {
    super("http://www.w3.org/2001/10/xml-exc-c14n#");
  }
}
