// Stand-in for IAIK JCE's iaik.asn1.structures.Attribute: an attribute holding its value.
package iaik.asn1.structures;

public class Attribute {

  private final AttributeValue value_;

  public Attribute(AttributeValue value) {
    value_ = value;
  }
}
