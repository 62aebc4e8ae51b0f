// Stand-in for IAIK JCE's iaik.asn1.ASN1Object: a decoded ASN.1 value, held as a BouncyCastle primitive.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

public class ASN1Object {

  private final ASN1Primitive primitive_;

  public ASN1Object(ASN1Primitive primitive) {
    primitive_ = primitive;
  }

  /** The Java value: byte[] for OCTET/BIT STRING, BigInteger, String, ObjectID; else the primitive. */
  public Object getValue() {
    if (primitive_ instanceof ASN1OctetString) {
      return ((ASN1OctetString) primitive_).getOctets();
    } else if (primitive_ instanceof ASN1BitString) {
      return ((ASN1BitString) primitive_).getBytes();
    } else if (primitive_ instanceof ASN1Integer) {
      return ((ASN1Integer) primitive_).getValue();
    } else if (primitive_ instanceof ASN1String) {
      return ((ASN1String) primitive_).getString();
    } else if (primitive_ instanceof ASN1ObjectIdentifier) {
      return new ObjectID(((ASN1ObjectIdentifier) primitive_).getId());
    }
    return primitive_;
  }
}
