package at.asit.verifysignaturetool.webservice.binding;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The result of one check (or an annotation): its code and text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CheckResultType", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#", propOrder = {
		"code", "info" })
public class CheckResultType {

	@XmlElement(name = "Code", required = true)
	protected BigInteger code;
	@XmlElement(name = "Info")
	protected String info;

	/**
	 * @param value
	 *            the result code
	 */
	public void setCode(BigInteger value) {
		this.code = value;
	}

	/**
	 * @param value
	 *            the result text
	 */
	public void setInfo(String value) {
		this.info = value;
	}
}
