package at.asit.verifysignaturetool.webservice.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * The response of the operation verifyDocument: the verification report, the
 * PDF report if requested, and the enveloped dsig:Signature of MOA-SS over the
 * whole response, kept as it is.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerifyDocumentResponseType", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#", propOrder = {
		"version", "verificationReport", "pdfDocument", "signature" })
@XmlRootElement(name = "VerifyDocumentResponse", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#")
public class VerifyDocumentResponse {

	@XmlElement(name = "Version")
	protected Integer version;
	@XmlElement(name = "VerificationReport", required = true)
	protected VerificationReportType verificationReport;
	@XmlElement(name = "PDFDocument")
	protected byte[] pdfDocument;
	/**
	 * The dsig:Signature element.
	 */
	@XmlAnyElement
	protected Element signature;

	/**
	 * @return the version of the report, or null
	 */
	public Integer getVersion() {
		return version;
	}

	/**
	 * @param value
	 *            the version of the report
	 */
	public void setVersion(Integer value) {
		this.version = value;
	}

	/**
	 * @param value
	 *            the verification report
	 */
	public void setVerificationReport(VerificationReportType value) {
		this.verificationReport = value;
	}

	/**
	 * @param value
	 *            the PDF report
	 */
	public void setPDFDocument(byte[] value) {
		this.pdfDocument = value;
	}
}
