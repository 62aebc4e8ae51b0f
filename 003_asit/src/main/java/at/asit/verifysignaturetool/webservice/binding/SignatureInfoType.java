package at.asit.verifysignaturetool.webservice.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The result of one signature: signer, checks, signed data and annotations;
 * from version 2 on the signed files, signature type and TSL information, from
 * version 3 on the PDF byte range, signature algorithm and verification time.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureInfoType", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#", propOrder = {
		"signerName", "signatureCheck", "certificateCheck", "signerCertificate",
		"manifestCheck", "inputData", "signedFile", "signatureType",
		"tslInformation", "issuerCountryCode", "annotations",
		"byteRangeCovered", "signatureAlgorithm", "signatureCoversFullPDF",
		"verificationTime" })
public class SignatureInfoType {

	@XmlElement(name = "SignerName", required = true)
	protected String signerName;
	@XmlElement(name = "SignatureCheck", required = true)
	protected CheckResultType signatureCheck;
	@XmlElement(name = "CertificateCheck", required = true)
	protected CheckResultType certificateCheck;
	@XmlElement(name = "SignerCertificate")
	protected byte[] signerCertificate;
	@XmlElement(name = "ManifestCheck")
	protected ManifestCheckType manifestCheck;
	@XmlElement(name = "InputData")
	protected List<ContentExLocRefBaseType> inputData;
	@XmlElement(name = "SignedFile")
	protected List<String> signedFile;
	@XmlElement(name = "SignatureType")
	protected String signatureType;
	@XmlElement(name = "TSLInformation")
	protected TSLInformationType tslInformation;
	@XmlElement(name = "IssuerCountryCode")
	protected String issuerCountryCode;
	@XmlElement(name = "Annotations")
	protected AnnotationsType annotations;
	@XmlElement(name = "ByteRangeCovered")
	protected String byteRangeCovered;
	@XmlElement(name = "SignatureAlgorithm")
	protected String signatureAlgorithm;
	@XmlElement(name = "SignatureCoversFullPDF")
	protected Boolean signatureCoversFullPDF;
	@XmlElement(name = "VerificationTime")
	protected String verificationTime;

	/**
	 * @param value
	 *            the name of the signer
	 */
	public void setSignerName(String value) {
		this.signerName = value;
	}

	/**
	 * @param value
	 *            the result of the signature check
	 */
	public void setSignatureCheck(CheckResultType value) {
		this.signatureCheck = value;
	}

	/**
	 * @param value
	 *            the result of the certificate check
	 */
	public void setCertificateCheck(CheckResultType value) {
		this.certificateCheck = value;
	}

	/**
	 * @param value
	 *            the DER encoded signer certificate
	 */
	public void setSignerCertificate(byte[] value) {
		this.signerCertificate = value;
	}

	/**
	 * @param value
	 *            the manifest checks
	 */
	public void setManifestCheck(ManifestCheckType value) {
		this.manifestCheck = value;
	}

	/**
	 * @return the live list of signed data, never null
	 */
	public List<ContentExLocRefBaseType> getInputData() {
		if (inputData == null) {
			inputData = new ArrayList<>();
		}
		return inputData;
	}

	/**
	 * @return the live list of signed file names, never null
	 */
	public List<String> getSignedFile() {
		if (signedFile == null) {
			signedFile = new ArrayList<>();
		}
		return signedFile;
	}

	/**
	 * @param value
	 *            the type of the signature
	 */
	public void setSignatureType(String value) {
		this.signatureType = value;
	}

	/**
	 * @param value
	 *            the trust service list information
	 */
	public void setTSLInformation(TSLInformationType value) {
		this.tslInformation = value;
	}

	/**
	 * @param value
	 *            the country code of the certificate issuer
	 */
	public void setIssuerCountryCode(String value) {
		this.issuerCountryCode = value;
	}

	/**
	 * @param value
	 *            the annotations
	 */
	public void setAnnotations(AnnotationsType value) {
		this.annotations = value;
	}

	/**
	 * @param value
	 *            the byte range of the PDF the signature covers
	 */
	public void setByteRangeCovered(String value) {
		this.byteRangeCovered = value;
	}

	/**
	 * @param value
	 *            the signature algorithm
	 */
	public void setSignatureAlgorithm(String value) {
		this.signatureAlgorithm = value;
	}

	/**
	 * @param value
	 *            whether the signature covers the whole PDF
	 */
	public void setSignatureCoversFullPDF(Boolean value) {
		this.signatureCoversFullPDF = value;
	}

	/**
	 * @param value
	 *            the time the signature was verified for
	 */
	public void setVerificationTime(String value) {
		this.verificationTime = value;
	}
}
