package at.asit.verifysignaturetool.webservice.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The request of the operation verifyDocument: the document to verify, the
 * external (detached) documents its signatures cover, and what the report
 * shall hold.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerifyDocumentRequestType", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#", propOrder = {
		"fileID", "document", "externalDocuments", "trustProfileID", "language",
		"requestPDFReport", "requestSignerCertifcate", "requestVerificationTime",
		"version" })
@XmlRootElement(name = "VerifyDocumentRequest", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#")
public class VerifyDocumentRequest {

	@XmlElement(name = "FileID")
	protected String fileID;
	@XmlElement(name = "Document")
	protected byte[] document;
	@XmlElement(name = "ExternalDocuments")
	protected List<byte[]> externalDocuments;
	@XmlElement(name = "TrustProfileID")
	protected String trustProfileID;
	@XmlElement(name = "Language")
	protected String language;
	@XmlElement(name = "RequestPDFReport")
	protected Boolean requestPDFReport;
	@XmlElement(name = "RequestSignerCertifcate")
	protected Boolean requestSignerCertifcate;
	@XmlElement(name = "RequestVerificationTime")
	protected Boolean requestVerificationTime;
	@XmlElement(name = "Version")
	protected Integer version;

	/**
	 * @return the file id, or null
	 */
	public String getFileID() {
		return fileID;
	}

	/**
	 * @return the document to verify, or null
	 */
	public byte[] getDocument() {
		return document;
	}

	/**
	 * @return the live list of external documents, never null
	 */
	public List<byte[]> getExternalDocuments() {
		if (externalDocuments == null) {
			externalDocuments = new ArrayList<>();
		}
		return externalDocuments;
	}

	/**
	 * @return the trust profile id, or null
	 */
	public String getTrustProfileID() {
		return trustProfileID;
	}

	/**
	 * @return the language of the report, or null
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @return whether a PDF report is requested, or null
	 */
	public Boolean isRequestPDFReport() {
		return requestPDFReport;
	}

	/**
	 * @return whether the signer certificates are requested, or null
	 */
	public Boolean isRequestSignerCertifcate() {
		return requestSignerCertifcate;
	}

	/**
	 * @return whether the verification times are requested, or null
	 */
	public Boolean isRequestVerificationTime() {
		return requestVerificationTime;
	}

	/**
	 * @return the version of the report, or null
	 */
	public Integer getVersion() {
		return version;
	}
}
