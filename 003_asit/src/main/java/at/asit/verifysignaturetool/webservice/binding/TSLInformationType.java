package at.asit.verifysignaturetool.webservice.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This object contains the trust service list information of a certificate
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSLInformationType", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#", propOrder = {
		"tslIssuerCountryCode", "serviceTypeStatus", "serviceTypeIdentifier",
		"qualifier", "additionalServiceInformation" })
public class TSLInformationType {

	/**
	 * TSLIssuerCountryCode
	 */
	@XmlElement(name = "TSLIssuerCountryCode", required = true)
	protected String tslIssuerCountryCode;
	/**
	 * ServiceTypeStatus
	 */
	@XmlElement(name = "ServiceTypeStatus", required = true)
	protected String serviceTypeStatus;
	/**
	 * ServiceTypeIdentifier
	 */
	@XmlElement(name = "ServiceTypeIdentifier", required = true)
	protected String serviceTypeIdentifier;
	/**
	 * Qualifier
	 */
	@XmlElement(name = "Qualifier")
	protected List<String> qualifier;
	/**
	 * AdditionalServiceInformation
	 */
	@XmlElement(name = "AdditionalServiceInformation")
	protected List<String> additionalServiceInformation;

	/**
	 * Gets the value of the tslIssuerCountryCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTSLIssuerCountryCode() {
		return tslIssuerCountryCode;
	}

	/**
	 * Sets the value of the tslIssuerCountryCode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTSLIssuerCountryCode(String value) {
		this.tslIssuerCountryCode = value;
	}

	/**
	 * Gets the value of the serviceTypeStatus property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getServiceTypeStatus() {
		return serviceTypeStatus;
	}

	/**
	 * Sets the value of the serviceTypeStatus property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setServiceTypeStatus(String value) {
		this.serviceTypeStatus = value;
	}

	/**
	 * Gets the value of the serviceTypeIdentifier property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getServiceTypeIdentifier() {
		return serviceTypeIdentifier;
	}

	/**
	 * Sets the value of the serviceTypeIdentifier property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setServiceTypeIdentifier(String value) {
		this.serviceTypeIdentifier = value;
	}

	/**
	 * Gets the value of the qualifier property.
	 * 
	 * 
	 * @return the live list of {@link String } qualifiers, never null
	 * 
	 */
	public List<String> getQualifier() {
		if (qualifier == null) {
			qualifier = new ArrayList<>();
		}
		return qualifier;
	}

	/**
	 * Gets the value of the additionalServiceInformation property.
	 * 
	 * 
	 * @return the live list of {@link String } entries, never null
	 * 
	 */
	public List<String> getAdditionalServiceInformation() {
		if (additionalServiceInformation == null) {
			additionalServiceInformation = new ArrayList<>();
		}
		return this.additionalServiceInformation;
	}

}
