package asit.moa.client.id;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.catalina.Realm;
import org.apache.catalina.realm.GenericPrincipal;
import org.w3c.dom.Element;

/**
 * 
 * MOAIDPrincipal is a java bean to be used when authenticating
 * users through MOA IDentity
 * 
 * Extends Tomcat GenericPrincipal.
 * 
 */
public class MOAIDPrincipal extends GenericPrincipal implements MOAIDPrincipalInterface
{
	private String statusCode_;

	private String givenName_;

	private String familyName_;

	private String dateOfBirth_;
	
	private String nameQualifier;
	
	private String nameIdentifier;
	
	private String authority;
	
	private String pseudonym;
	
	/**
	 * Map of extended SAML attribute values, keyed by name and namespace
	 */
	private Hashtable extendedSamlAttributes = new Hashtable();
	
	private Date loginTime;
	
	private Element samlAssertion;
	
	private List subjectConfirmationAssertions = new ArrayList();
		
	private String baseId;
	private String bkuURL;
	
	public String getBkuURL() {
		return bkuURL;
	}

	public void setBkuURL(final String bkuURL) {
		this.bkuURL = bkuURL;
	}

	public String getBaseId() {
		return baseId;
	}

	public void setBaseId(String baseId) {
		this.baseId = baseId;
	}

	/**
	 * @return Returns the samlAssertion.
	 */
	public Element getSamlAssertion() {
		return samlAssertion;
	}

	/**
	 * @param samlAssertion
	 *            The samlAssertion to set.
	 */
	public void setSamlAssertion(Element samlAssertion) {
		this.samlAssertion = samlAssertion;
	}

	/**
	 * @return Returns the authority.
	 */
	public String getAuthority() {
		return authority;
	}

	/**
	 * @param authority
	 *            The authority to set.
	 */
	public void setAuthority(String authority) {
		this.authority = authority;
	}

	/**
	 * @return Returns the dateOfBirth.
	 */
	public String getDateOfBirth() {
		return dateOfBirth_;
	}

	/**
	 * @param dateOfBirth
	 *            The dateOfBirth to set.
	 */
	public void setDateOfBirth(String dateOfBirth) {
		dateOfBirth_ = dateOfBirth;
	}

	/**
	 * @return Returns the familyName.
	 */
	public String getFamilyName() {
		return familyName_;
	}

	/**
	 * @param familyName
	 *            The familyName to set.
	 */
	public void setFamilyName(String familyName) {
		this.familyName_ = familyName;
	}

	/**
	 * @return Returns the givenName.
	 */
	public String getGivenName() {
		return givenName_;
	}

	/**
	 * @param givenName
	 *            The givenName to set.
	 */
	public void setGivenName(String givenName) {
		givenName_ = givenName;
	}

	/**
	 * @return Returns the loginTime.
	 */
	public Date getLoginTime() {
		return loginTime;
	}

	/**
	 * @param loginTime
	 *            The loginTime to set.
	 */
	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	/**
	 * @return Returns the nameIdentifier.
	 */
	public String getNameIdentifier() {
		return nameIdentifier;
	}

	/**
	 * @param nameIdentifier
	 *            The nameIdentifier to set.
	 */
	public void setNameIdentifier(String nameIdentifier) {
		this.nameIdentifier = nameIdentifier;
	}

	/**
	 * @return Returns the nameQualifier.
	 */
	public String getNameQualifier() {
		return nameQualifier;
	}

	/**
	 * @param nameQualifier
	 *            The nameQualifier to set.
	 */
	public void setNameQualifier(String nameQualifier) {
		this.nameQualifier = nameQualifier;
	}

	/**
	 * @return Returns the pseudonym.
	 */
	public String getPseudonym() {
		return pseudonym;
	}

	/**
	 * @param pseudonym
	 *            The pseudonym to set.
	 */
	public void setPseudonym(String pseudonym) {
		this.pseudonym = pseudonym;
	}

	/**
	 * @return Returns the statusCode.
	 */
	public String getStatusCode() {
		return statusCode_;
	}

	/**
	 * @param statusCode
	 *            The statusCode to set.
	 */
	public void setStatusCode(String statusCode) {
		statusCode_ = statusCode;
	}

	public MOAIDPrincipal(Realm realm, String name, String password, List roles) {
		super(realm, name, password, roles);
	}
	public MOAIDPrincipal(Realm realm, String name, String password) {
		super(realm, name, password);
	}
	public MOAIDPrincipal() {
		super(null, null, null);
	}

	/**
	 * Method setPassword.
	 * @param password String
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Method setRealm.
	 * @param realm Realm
	 */
	public void setRealm(Realm realm) {
		this.realm = realm;
	}
	
	/**
	 * Method setRoles.
	 * @param roles String[]
	 */
	public void setRoles(String roles[]) {
		this.roles = roles;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("givenName=\"").append(
				givenName_).append("\"");
		buffer.append(", familyName=\"").append(familyName_).append("\"");
		buffer.append(", dateOfBirth=\"").append(dateOfBirth_).append("\"");
		buffer.append(", nameQualifier=\"").append(nameQualifier).append("\"");
		buffer.append(", nameIdentifier=\"").append(nameIdentifier).append(
				"\"");
		buffer.append(", baseId=\"").append(baseId).append("\"");
		buffer.append(", roles (GenericPrincipal)=[");
		for (int i = 0; i < this.roles.length; i++) {
			if (i != 0) {
				buffer.append(", ");
			}
			buffer.append(this.roles[i]);
		}
		buffer.append("]");
		buffer.append(", authority=\"").append(authority).append("\"");
		buffer.append(", bkuURL=\"").append(bkuURL).append("\"");
		buffer
				.append(", loginTime=\"")
				.append(loginTime != null ? new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(loginTime) : null)
				.append("\"");
		buffer.append(", pseudonym=\"").append(pseudonym).append("\"");
		buffer.append(", statusCode=\"").append(statusCode_).append("\"");
		buffer.append(", name (GenericPrincipal)=\"").append(this.name).append(
				"\"");
		return buffer.toString();
	}

	public Hashtable getExtendedSamlAttributes() {
		return extendedSamlAttributes;
	}

	public static String buildExtSamlId(String name, String nameSpace) {
		return name + nameSpace;
	}
	/**
	 * Method getExtendedSamlAttribute.
	 * @param name String
	 * @param nameSpace String
	 * @return Object
	 */
	public Object getExtendedSamlAttribute(String name, String nameSpace) {
		return extendedSamlAttributes.get(buildExtSamlId(name, nameSpace));
	}
	/**
	 * Method addExtendedSamlAttibute.
	 * @param attr ExtendedSAMLAttribute
	 */
	public void addExtendedSamlAttibute(ExtendedSAMLAttribute attr) {
		this.addExtendedSamlAttribute(attr);
	}
	/**
	 * Method addExtendedSamlAttribute.
	 * @param attr ExtendedSAMLAttribute
	 */
	public void addExtendedSamlAttribute(ExtendedSAMLAttribute attr) {
		extendedSamlAttributes.put(buildExtSamlId(attr.getName(), attr
				.getNameSpace()), attr.getValue());
	}

	public void setExtendedSamlAttributes(Hashtable extendedSamlAttributes) {
		this.extendedSamlAttributes = extendedSamlAttributes;
	}

	public List getSubjectConfirmationAssertions() {
		return subjectConfirmationAssertions;
	}

	public void setSubjectConfirmationAssertions(List subjectConfirmationAssertions) {
		this.subjectConfirmationAssertions = subjectConfirmationAssertions;
	}
}
