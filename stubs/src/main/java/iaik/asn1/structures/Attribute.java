// Stand-in for IAIK JCE's iaik.asn1.structures.Attribute: an attribute (type and value), held as
// BouncyCastle's ASN.1 attribute.
package iaik.asn1.structures;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;

public class Attribute {

  private final org.bouncycastle.asn1.cms.Attribute attribute_;

  public Attribute(AttributeValue value) {
    this(new org.bouncycastle.asn1.cms.Attribute(new ASN1ObjectIdentifier(value.getAttributeType().getID()),
        new DERSet(value.toASN1Object())));
  }

  /** An attribute read from signed data. */
  public Attribute(org.bouncycastle.asn1.cms.Attribute attribute) {
    attribute_ = attribute;
  }

  public org.bouncycastle.asn1.cms.Attribute toASN1Object() {
    return attribute_;
  }
}
