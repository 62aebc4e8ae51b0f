package at.asit.verifysignaturetool.webservice.binding;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The manifest checks of an XML signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ManifestCheckType", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#", propOrder = {
		"manifest", "xmlDsigManifest" })
public class ManifestCheckType {

	@XmlElement(name = "Manifest")
	protected CheckResultType manifest;
	@XmlElement(name = "XMLDsigManifest")
	protected CheckResultType xmlDsigManifest;

	/**
	 * @param value
	 *            the result of the signature manifest check
	 */
	public void setManifest(CheckResultType value) {
		this.manifest = value;
	}

	/**
	 * @param value
	 *            the result of the XMLDsig manifest check
	 */
	public void setXMLDsigManifest(CheckResultType value) {
		this.xmlDsigManifest = value;
	}
}
