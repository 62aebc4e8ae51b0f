// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.framework.vfilter.VerificationFilterParameters: how the
// signatures of a document are searched for.
package at.gv.egiz.pdfas.deprecated.framework.vfilter;

public class VerificationFilterParameters {

	private final boolean binaryOnly;
	private final boolean assumeOnlySignatureUpdateBlocks;

	public VerificationFilterParameters(boolean binaryOnly, boolean assumeOnlySignatureUpdateBlocks) {
		this.binaryOnly = binaryOnly;
		this.assumeOnlySignatureUpdateBlocks = assumeOnlySignatureUpdateBlocks;
	}

	public boolean extractBinarySignaturesOnly() {
		return binaryOnly;
	}

	public boolean assumeOnlySignatureUpdateBlocks() {
		return assumeOnlySignatureUpdateBlocks;
	}

}
