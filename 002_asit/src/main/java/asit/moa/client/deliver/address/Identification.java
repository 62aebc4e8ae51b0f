package asit.moa.client.deliver.address;

/**
 * An identification of a person (p:Identification): value and type.
 */
public class Identification {

	protected String pType_ = null;
	protected String pValue_ = null;

	public String getPType() {
		return pType_;
	}

	public void setPType(String type) {
		pType_ = type;
	}

	public String getPValue() {
		return pValue_;
	}

	public void setPValue(String value) {
		pValue_ = value;
	}
}
