/*
 * JAXB root element sent as the detail of a verification fault, carrying a required error code and
 * an optional text.
 */
package at.asit.verifysignaturetool.webservice.binding;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The detail of a VerificationFault: error code and text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorResponseType", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#", propOrder = {
		"errorCode", "info" })
@XmlRootElement(name = "ErrorResponse", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#")
public class ErrorResponse {

	// Required in the schema; JAXB does not enforce this on marshalling, so leaving it null yields
	// no ErrorCode element.
	@XmlElement(name = "ErrorCode", required = true)
	protected BigInteger errorCode;
	// Optional; when null, no Info element is written.
	@XmlElement(name = "Info")
	protected String info;

	/**
	 * @param value
	 *            the error code
	 */
	public void setErrorCode(BigInteger value) {
		this.errorCode = value;
	}

	/**
	 * @param value
	 *            the error text
	 */
	public void setInfo(String value) {
		this.info = value;
	}
}
