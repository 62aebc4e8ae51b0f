// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeParameters: the document to analyze and the
// verify mode ("binaryOnly", "semiConservative" or "fullConservative").
package at.gv.egiz.pdfas.deprecated.api.analyze;

import at.gv.egiz.pdfas.deprecated.api.io.DataSource;

public class AnalyzeParameters {

	private DataSource document;
	private String verifyMode;

	public DataSource getDocument() {
		return document;
	}

	public void setDocument(DataSource document) {
		this.document = document;
	}

	public String getVerifyMode() {
		return verifyMode;
	}

	public void setVerifyMode(String verifyMode) {
		this.verifyMode = verifyMode;
	}

}
