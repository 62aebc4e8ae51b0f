// Stand-in for IAIK JCE's iaik.asn1.DerCoder: decodes one DER object with BouncyCastle.
package iaik.asn1;

import java.io.IOException;
import java.io.InputStream;

public class DerCoder {

  public static ASN1Object decode(InputStream in) throws IOException {
    org.bouncycastle.asn1.ASN1Primitive p = new org.bouncycastle.asn1.ASN1InputStream(in).readObject();
    if (p == null) {
      throw new IOException("No ASN.1 object in stream");
    }
    return new ASN1Object(p);
  }
}
