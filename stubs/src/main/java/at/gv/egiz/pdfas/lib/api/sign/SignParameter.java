// Stand-in for PDF-AS 4's at.gv.egiz.pdfas.lib.api.sign.SignParameter: document, output, signature profile
// and signer of one signature.
package at.gv.egiz.pdfas.lib.api.sign;

import at.gv.egiz.pdfas.lib.api.ByteArrayDataSource;
import at.gv.egiz.pdfas.sigs.pades.PAdESSigner;

import java.io.OutputStream;

public class SignParameter {

	private final ByteArrayDataSource dataSource;
	private final OutputStream output;
	private String signatureProfileId;
	private PAdESSigner plainSigner;

	public SignParameter(ByteArrayDataSource dataSource, OutputStream output) {
		this.dataSource = dataSource;
		this.output = output;
	}

	public ByteArrayDataSource getDataSource() {
		return dataSource;
	}

	public OutputStream getOutput() {
		return output;
	}

	public String getSignatureProfileId() {
		return signatureProfileId;
	}

	public void setSignatureProfileId(String signatureProfileId) {
		this.signatureProfileId = signatureProfileId;
	}

	public PAdESSigner getPlainSigner() {
		return plainSigner;
	}

	public void setPlainSigner(PAdESSigner plainSigner) {
		this.plainSigner = plainSigner;
	}

}
