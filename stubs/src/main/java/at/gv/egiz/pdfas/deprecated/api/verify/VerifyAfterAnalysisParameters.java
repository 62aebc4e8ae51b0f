// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.api.verify.VerifyAfterAnalysisParameters: what to verify
// (the signatures of an analysis), with which signature device ("moa"), at what time (null: each at its signing
// time), and whether the signed data is to be returned.
package at.gv.egiz.pdfas.deprecated.api.verify;

import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeResult;

import java.util.Date;

public class VerifyAfterAnalysisParameters {

	private AnalyzeResult analyzeResult;
	private boolean returnHashInputData;
	private String signatureDevice;
	private Date verificationTime;

	public AnalyzeResult getAnalyzeResult() {
		return analyzeResult;
	}

	public void setAnalyzeResult(AnalyzeResult analyzeResult) {
		this.analyzeResult = analyzeResult;
	}

	public boolean isReturnHashInputData() {
		return returnHashInputData;
	}

	public void setReturnHashInputData(boolean returnHashInputData) {
		this.returnHashInputData = returnHashInputData;
	}

	public String getSignatureDevice() {
		return signatureDevice;
	}

	public void setSignatureDevice(String signatureDevice) {
		this.signatureDevice = signatureDevice;
	}

	public Date getVerificationTime() {
		return verificationTime;
	}

	public void setVerificationTime(Date verificationTime) {
		this.verificationTime = verificationTime;
	}

}
