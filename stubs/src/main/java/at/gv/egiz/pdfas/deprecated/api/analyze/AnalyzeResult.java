// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeResult: the signatures found in a document,
// in their order, and the incremental updates without signature made after them.
package at.gv.egiz.pdfas.deprecated.api.analyze;

import at.gv.egiz.pdfas.deprecated.api.commons.SignatureInformation;
import at.knowcenter.wag.deprecated.egov.egiz.pdf.NoSignatureHolder;

import java.util.List;

public class AnalyzeResult {

	private final List<SignatureInformation> signatures;
	private final List<NoSignatureHolder> noSignatures;

	public AnalyzeResult(List<SignatureInformation> signatures, List<NoSignatureHolder> noSignatures) {
		this.signatures = signatures;
		this.noSignatures = noSignatures;
	}

	public List<SignatureInformation> getSignatures() {
		return signatures;
	}

	public List<NoSignatureHolder> getNoSignatures() {
		return noSignatures;
	}

	/** The stand-in never corrects a document itself (the caller may, with the InternalCorrector). */
	public boolean hasBeenCorrected() {
		return false;
	}

}
