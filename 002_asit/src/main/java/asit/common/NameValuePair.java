package asit.common;

/**
 * A value together with a name (e.g. an Adressat with its Anliegen).
 */
public class NameValuePair {

	protected String name_ = null;
	protected Object value_ = null;

	public NameValuePair(String name, Object value) {
		name_ = name;
		value_ = value;
	}

	public Object getValue() {
		return value_;
	}

	public void setValue(Object value) {
		value_ = value;
	}
}
