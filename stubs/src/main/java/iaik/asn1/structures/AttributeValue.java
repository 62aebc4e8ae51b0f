// Stand-in for IAIK JCE's iaik.asn1.structures.AttributeValue: the value of an Attribute.
package iaik.asn1.structures;

public abstract class AttributeValue {
}
