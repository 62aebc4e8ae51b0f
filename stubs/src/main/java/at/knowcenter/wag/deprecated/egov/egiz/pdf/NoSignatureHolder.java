// Stand-in for PDF-AS 3's at.knowcenter.wag.deprecated.egov.egiz.pdf.NoSignatureHolder: an incremental update without
// a signature, made after the signature of that number (counted from 1).
package at.knowcenter.wag.deprecated.egov.egiz.pdf;

public class NoSignatureHolder {

	private final int afterSignature;

	public NoSignatureHolder(int afterSignature) {
		this.afterSignature = afterSignature;
	}

	public boolean equals(Object o) {
		return o instanceof NoSignatureHolder && ((NoSignatureHolder) o).afterSignature == afterSignature;
	}

	public int hashCode() {
		return afterSignature;
	}

}
