// Stand-in for IAIK JCE's iaik.asn1.structures.AttributeValue: the value of an Attribute, naming its type.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

public abstract class AttributeValue {

  public abstract ObjectID getAttributeType();
}
