// Stand-in for IAIK JCE's iaik.asn1.structures.Attribute: an attribute type with its value.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

public class Attribute {

  private final AttributeValue value_;

  public Attribute(AttributeValue value) {
    value_ = value;
  }

  public ObjectID getType() {
    return value_.getAttributeType();
  }

  public AttributeValue getAttributeValue() {
    return value_;
  }
}
