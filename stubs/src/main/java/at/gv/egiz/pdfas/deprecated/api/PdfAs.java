// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.api.PdfAs: the PDF-AS API, here its analysis and verification.
package at.gv.egiz.pdfas.deprecated.api;

import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeParameters;
import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeResult;
import at.gv.egiz.pdfas.deprecated.api.exceptions.PdfAsException;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyAfterAnalysisParameters;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyResults;

public interface PdfAs {

	/** Finds the signatures of the document and the incremental updates made after them. */
	AnalyzeResult analyze(AnalyzeParameters analyzeParameters) throws PdfAsException;

	/** Verifies the signatures found, in their order. */
	VerifyResults verify(VerifyAfterAnalysisParameters verifyAfterAnalysisParameters) throws PdfAsException;

}
