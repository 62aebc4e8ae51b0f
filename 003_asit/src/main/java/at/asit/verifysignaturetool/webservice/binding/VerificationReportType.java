package at.asit.verifysignaturetool.webservice.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The verification report: the file and the result of each of its
 * signatures.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerificationReportType", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#", propOrder = {
		"fileInfo", "signatureInfo" })
public class VerificationReportType {

	@XmlElement(name = "FileInfo", required = true)
	protected FileInfoType fileInfo;
	@XmlElement(name = "SignatureInfo")
	protected List<SignatureInfoType> signatureInfo;

	/**
	 * @param value
	 *            the file information
	 */
	public void setFileInfo(FileInfoType value) {
		this.fileInfo = value;
	}

	/**
	 * @return the live list of signature information, never null
	 */
	public List<SignatureInfoType> getSignatureInfo() {
		if (signatureInfo == null) {
			signatureInfo = new ArrayList<>();
		}
		return signatureInfo;
	}
}
