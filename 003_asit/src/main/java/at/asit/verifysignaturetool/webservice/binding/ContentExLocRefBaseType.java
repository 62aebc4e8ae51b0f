package at.asit.verifysignaturetool.webservice.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Data covered by a signature: its MIME type and content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentExLocRefBaseType", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#", propOrder = {
		"fileType", "base64Content" })
public class ContentExLocRefBaseType {

	@XmlElement(name = "FileType")
	protected String fileType;
	@XmlElement(name = "Base64Content", required = true)
	protected byte[] base64Content;

	/**
	 * @param value
	 *            the MIME type of the data
	 */
	public void setFileType(String value) {
		this.fileType = value;
	}

	/**
	 * @param value
	 *            the data
	 */
	public void setBase64Content(byte[] value) {
		this.base64Content = value;
	}
}
