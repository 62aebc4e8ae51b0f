package asit.moa.client.verify;

public class HashInputData {

	
	private String partOf;
	private Integer referringSigReference;
	private byte[] decodedContent = null;
	/**
	 * @return the partOf
	 */
	public String getPartOf() {
		return partOf;
	}

	/**
	 * @return the referringSigReference
	 */
	public Integer getReferringSigReference() {
		return referringSigReference;
	}

	/**
	 * @return the decodedContent
	 */
	public byte[] getDecodedContent() {
		return decodedContent;
	}

	/**
	 * @param partOf the partOf to set
	 */
	protected void setPartOf(String partOf) {
		this.partOf = partOf;
	}

	/**
	 * @param referringSigReference the referringSigReference to set
	 */
	protected void setReferringSigReference(Integer referringSigReference) {
		this.referringSigReference = referringSigReference;
	}

	/**
	 * @param decodedContent the decodedContent to set
	 */
	protected void setDecodedContent(byte[] decodedContent) {
		this.decodedContent = decodedContent;
	}

	protected HashInputData() {
		partOf = null;
		referringSigReference = null;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("partOf=").append(partOf);
		buffer.append(", referringSigReference=").append(referringSigReference);
		buffer.append(", decodedContent=").append((decodedContent!=null) ? (String.valueOf(decodedContent.length) + " bytes") : null);
		return buffer.toString();
	}
}
