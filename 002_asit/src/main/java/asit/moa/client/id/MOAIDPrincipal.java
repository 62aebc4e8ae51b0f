/*
 * Holds the data of a user authenticated through the MOA ID platform on top of Tomcat's
 * GenericPrincipal: identity fields, the SAML assertion element, nested subject-confirmation
 * assertions and a table of extended SAML attributes. Values arrive through plain setters and
 * adders, as MOAIDPrincipalParser does when it reads a response, and the superclass realm,
 * password and roles can be replaced after construction. Extended attributes are keyed by
 * buildExtSamlId, so reads through getExtendedSamlAttribute find only values stored under the same
 * name and namespace pair. toString lists the identity fields and roles but not the password, the
 * assertion or the extended attributes.
 */
package asit.moa.client.id;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.catalina.Realm;
import org.apache.catalina.realm.GenericPrincipal;
import org.w3c.dom.Element;

/**
 * This class represents an user authenticated via the MOA ID platform.
 */
public class MOAIDPrincipal extends GenericPrincipal  implements MOAIDPrincipalInterface{

    private String statusCode_;
    private String givenName_;
    private String familyName_;
    private String dateOfBirth_;
    private String nameQualifier;
    private String nameIdentifier;
    private String authority;
    private String pseudonym;
    /**
     * Maps buildExtSamlId(name, nameSpace) to the attribute value; starts empty and can be swapped
     * wholesale by setExtendedSamlAttributes.
     */
    private Hashtable extendedSamlAttributes = new Hashtable();
    /**
     * Set only through setLoginTime; toString formats it and prints null when unset.
     */
    private Date loginTime;
    private Element samlAssertion;
    
    /**
     * Starts as an empty list so callers can add to it through the getter without calling the
     * setter first.
     */
    private List subjectConfirmationAssertions = new ArrayList();
    
    private String baseId;
    private String bkuURL;
    
    /**
     * @return Returns the bkuURL.
     */
    public String getBkuURL() {
        return bkuURL;
    }

    /**
     * @param bkuURL The bkuURL to set.
     */
    public void setBkuURL(String bkuURL) {
        this.bkuURL = bkuURL;
    }

    /**
     * @return Returns the baseId.
     */
    public String getBaseId() {
        return baseId;
    }

    /**
     * @param baseId The baseId to set.
     */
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
     * @param samlAssertion The samlAssertion to set.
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
     * @param authority The authority to set.
     */
    public void setAuthority(String authority) {
        this.authority = authority;
    }

    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#getDateOfBirth()
	 */
    @Override
    public String getDateOfBirth() {
        return dateOfBirth_;
    }

    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#setDateOfBirth(java.lang.String)
	 */
    @Override
    public void setDateOfBirth(String dateOfBirth) {
        dateOfBirth_ = dateOfBirth;
    }

    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#getFamilyName()
	 */
    @Override
    public String getFamilyName() {
        return familyName_;
    }

    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#setFamilyName(java.lang.String)
	 */
    @Override
    public void setFamilyName(String familyName) {
        familyName_ = familyName;
    }

    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#getGivenName()
	 */
    @Override
    public String getGivenName() {
        return givenName_;
    }

    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#setGivenName(java.lang.String)
	 */
    @Override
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
     * @param loginTime The loginTime to set.
     */
    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }
    
    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#getNameIdentifier()
	 */
    @Override
    public String getNameIdentifier() {
        return nameIdentifier;
    }

    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#setNameIdentifier(java.lang.String)
	 */
    @Override
    public void setNameIdentifier(String nameIdentifier) {
        this.nameIdentifier = nameIdentifier;
    }

    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#getNameQualifier()
	 */
    @Override
    public String getNameQualifier() {
        return nameQualifier;
    }

    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#setNameQualifier(java.lang.String)
	 */
    @Override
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
     * @param pseudonym The pseudonym to set.
     */
    public void setPseudonym(String pseudonym) {
        this.pseudonym = pseudonym;
    }
    
    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#getStatusCode()
	 */
    @Override
    public String getStatusCode() {
        return statusCode_;
    }

    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#setStatusCode(java.lang.String)
	 */
    @Override
    public void setStatusCode(String statusCode) {
        statusCode_ = statusCode;
    }
    
    /**
     * The role list is handed straight to GenericPrincipal; this class keeps no copy of it.
     */
    public MOAIDPrincipal(Realm realm, String name, String password,
            List roles) {
        super(realm, name, password, roles);
    }
    

    public MOAIDPrincipal(Realm realm, String name, String password) {
        super(realm, name, password);
    }

    /**
     * Cast selects the (Realm, String, String) superclass constructor, leaving realm, name and
     * password null until the setters run.
     */
    public MOAIDPrincipal() {
        super((Realm) null , null, null);
    }

    /**
     * Writes the protected superclass field directly, because GenericPrincipal offers no setter
     * for it.
     */
    public void setPassword(String password) {
        super.password = password;
    }
    public void setRealm(Realm realm) {
        super.realm = realm;
    }
    /**
     * Arrays.sort reorders the caller's array in place, because the field keeps a reference to
     * that same array rather than a copy.
     */
    public void setRoles(String [] roles) {
        super.roles = roles;
        Arrays.sort(super.roles);
    }

    /**
     * Builds a single comma-separated line of key="value" pairs; null fields appear as the text
     * null.
     */
    @Override
    public String toString() {
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("givenName=\"");
        buffer.append(givenName_);
        buffer.append("\"");
        
        buffer.append(", familyName=\"");
        buffer.append(familyName_);
        buffer.append("\"");
        
        buffer.append(", dateOfBirth=\"");
        buffer.append(dateOfBirth_);
        buffer.append("\"");

        buffer.append(", nameQualifier=\"");
        buffer.append(nameQualifier);
        buffer.append("\"");
        
        buffer.append(", nameIdentifier=\"");
        buffer.append(nameIdentifier);
        buffer.append("\"");

        buffer.append(", baseId=\"");
        buffer.append(baseId);
        buffer.append("\"");

        buffer.append(", roles (GenericPrincipal)=[");
        // Roles are joined with ", " and bracketed; for roles {"a","b"} this yields [a, b].
        for (int i = 0; i < roles.length; i++) {
            if (i !=0) buffer.append(", "); 
            buffer.append(super.roles[i]);
        }
        buffer.append("]");

        buffer.append(", authority=\"");
        buffer.append(authority);
        buffer.append("\"");
        
        buffer.append(", bkuURL=\"");
        buffer.append(bkuURL);
        buffer.append("\"");
        
        buffer.append(", loginTime=\"");
        // Formats to second precision as yyyy-MM-dd HH:mm:ss, using a new SimpleDateFormat on each
        // call.
        buffer.append(loginTime!=null?new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(loginTime):null);
        buffer.append("\"");
        
        buffer.append(", pseudonym=\"");
        buffer.append(pseudonym);
        buffer.append("\"");

        buffer.append(", statusCode=\"");
        buffer.append(statusCode_);
        buffer.append("\"");
        
        buffer.append(", name (GenericPrincipal)=\"");
        buffer.append(super.name);
        buffer.append("\"");

        return(buffer.toString());
    }

    /**
     * @return Returns the extendedSamlAttributes.
     */
    public Hashtable getExtendedSamlAttributes() {
        // Returns the live table, so changes by the caller affect this principal directly.
        return extendedSamlAttributes;
    }
    
    /**
     * Joins the two parts with no separator; name "Foo" with namespace "Bar" gives the key
     * "FooBar".
     */
    public static String buildExtSamlId( String name, String nameSpace ) {
        
        return(name+nameSpace);
    }
    
    /**
     * Retrieve an extended SAML Attribute value
     * @param name The name of the attribute
     * @param nameSpace The namespace of the attribute
     * @return The value of the attribute or null if the attribute does not exists
     */
    public Object getExtendedSamlAttribute(String name, String nameSpace) {
        // Builds the same key that addExtendedSamlAttribute stores under, so the name and
        // namespace must match the stored pair exactly.
        return( extendedSamlAttributes.get(buildExtSamlId(name, nameSpace)));   
    }

    /**
     * Delegates to addExtendedSamlAttribute, so both spellings store values the same way.
     */
    public void addExtendedSamlAttibute( ExtendedSAMLAttribute attr  ) {
        this.addExtendedSamlAttribute(attr);
    }
    
    public void addExtendedSamlAttribute( ExtendedSAMLAttribute attr  ) {
        // Hashtable accepts no null keys or values, so a null from getValue, getName or
        // getNameSpace makes put throw NullPointerException.
        extendedSamlAttributes.put(buildExtSamlId(attr.getName(), attr.getNameSpace()), attr.getValue());
    }
    
    /**
     * @param extendedSamlAttributes The extendedSamlAttributes to set.
     */
    public void setExtendedSamlAttributes(Hashtable extendedSamlAttributes) {
        this.extendedSamlAttributes = extendedSamlAttributes;
    }

    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#getSubjectConfirmationAssertions()
	 */
    public List getSubjectConfirmationAssertions() {
        // Returns the live list; MOAIDPrincipalParser fills it by adding to the returned list.
        return subjectConfirmationAssertions;
    }

    /* (non-Javadoc)
	 * @see asit.moa.client.id.MOAIDPrincipalInterface#setSubjectConfirmationAssertions(java.util.List)
	 */
    public void setSubjectConfirmationAssertions(List subjectConfirmationAssertions) {
        this.subjectConfirmationAssertions = subjectConfirmationAssertions;
    }
}
