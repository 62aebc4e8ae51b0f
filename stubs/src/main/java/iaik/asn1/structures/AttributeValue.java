// Stand-in for IAIK JCE's iaik.asn1.structures.AttributeValue: the value of an Attribute of some type.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1Encodable;

public abstract class AttributeValue {

  public abstract ObjectID getAttributeType();

  public abstract ASN1Encodable toASN1Object();
}
