// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.api.commons.SignatureInformation: a signature found in a
// document, with what it signs.
package at.gv.egiz.pdfas.deprecated.api.commons;

import java.security.cert.X509Certificate;
import java.util.Date;

public class SignatureInformation {

	private final String signatureType;
	private final byte[] signedData;
	private final byte[] signatureValue;
	private final X509Certificate signerCertificate;
	private final Date signingTime;

	public SignatureInformation(String signatureType, byte[] signedData, byte[] signatureValue,
			X509Certificate signerCertificate, Date signingTime) {
		this.signatureType = signatureType;
		this.signedData = signedData;
		this.signatureValue = signatureValue;
		this.signerCertificate = signerCertificate;
		this.signingTime = signingTime;
	}

	/** "textual" or "binary" */
	public String getSignatureType() {
		return signatureType;
	}

	public byte[] getSignedData() {
		return signedData;
	}

	public byte[] getSignatureValue() {
		return signatureValue;
	}

	public X509Certificate getSignerCertificate() {
		return signerCertificate;
	}

	public Date getSigningTime() {
		return signingTime;
	}

}
