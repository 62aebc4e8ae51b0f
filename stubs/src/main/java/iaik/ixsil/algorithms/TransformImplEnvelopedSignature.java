// Stand-in for IAIK IXSIL's iaik.ixsil.algorithms.TransformImplEnvelopedSignature: the enveloped-signature transform.
package iaik.ixsil.algorithms;

public class TransformImplEnvelopedSignature extends Transform {

  public TransformImplEnvelopedSignature() {
    super("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
  }
}
