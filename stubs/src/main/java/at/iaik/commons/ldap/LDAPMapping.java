/*
 * Stand-in for IAIK's at.iaik.commons.ldap.LDAPMapping: which LDAP directory holds the
 * certificates of an issuer (properties issuer.name, ldap.url, serialnumber.attrname).
 */
package at.iaik.commons.ldap;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;

import java.util.Properties;

public class LDAPMapping {

  /** Attribute searched for the serial number when the mapping names none. */
  public static final String DEFAULT_SERIALNUMBER_ATTRNAME = "serialNumber";

  private final Name issuer;
  private final String ldapURL;
  private final String serialNumberAttrName;

  public LDAPMapping(Properties props) throws LDAPException {
    String issuerName = props.getProperty("issuer.name");
    ldapURL = props.getProperty("ldap.url");
    if (issuerName == null || ldapURL == null) {
      throw new LDAPException("LDAP mapping needs \"issuer.name\" and \"ldap.url\".");
    }
    try {
      issuer = new RFC2253NameParser(issuerName).parse();
    } catch (RFC2253NameParserException e) {
      throw new LDAPException("Invalid issuer name \"" + issuerName + "\".", e);
    }
    serialNumberAttrName = props.getProperty("serialnumber.attrname", DEFAULT_SERIALNUMBER_ATTRNAME);
  }

  public Name getIssuer() {
    return issuer;
  }

  public String getLdapURL() {
    return ldapURL;
  }

  public String getSerialNumberAttrName() {
    return serialNumberAttrName;
  }
}
