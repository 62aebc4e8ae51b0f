package at.asit.verifysignaturetool.webservice.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The verified file: its id, hash and format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileInfoType", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#", propOrder = {
		"fileID", "fileHash", "fileType" })
public class FileInfoType {

	@XmlElement(name = "FileID")
	protected String fileID;
	@XmlElement(name = "FileHash", required = true)
	protected byte[] fileHash;
	@XmlElement(name = "FileType", required = true)
	protected String fileType;

	/**
	 * @param value
	 *            the file id
	 */
	public void setFileID(String value) {
		this.fileID = value;
	}

	/**
	 * @param value
	 *            the hash of the file
	 */
	public void setFileHash(byte[] value) {
		this.fileHash = value;
	}

	/**
	 * @param value
	 *            the format id of the file
	 */
	public void setFileType(String value) {
		this.fileType = value;
	}
}
