/*
 * Holds one SAML attribute whose value, name and namespace are all set in the constructor; the
 * class has no setters, only the getters of ExtendedSAMLAttribute.
 */
package asit.moa.client.id;

/**
 * A SAML attribute of the MOA-ID authentication data.
 */
public class ExtendedSAMLAttributeImpl implements ExtendedSAMLAttribute {

	/**
	 * The value is an untyped Object, so a reader has to cast it to whatever type the attribute
	 * carries.
	 */
	protected Object value_;
	protected String name_;
	protected String nameSpace_;

	public ExtendedSAMLAttributeImpl(Object value, String name, String nameSpace) {
		value_ = value;
		name_ = name;
		nameSpace_ = nameSpace;
	}

	public Object getValue() {
		return value_;
	}

	public String getName() {
		return name_;
	}

	public String getNameSpace() {
		return nameSpace_;
	}
}
