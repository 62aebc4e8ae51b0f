/*
 * Stand-in for IAIK's at.iaik.commons.ldap.LDAPClient: fetches a certificate by its
 * serial number through the JDK's LDAP provider (JNDI).
 */
package at.iaik.commons.ldap;

import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPClient {

  private static final String CERT_ATTR = "userCertificate;binary";

  private final LDAPMapping mapping;

  public LDAPClient(LDAPMapping mapping) {
    this.mapping = mapping;
  }

  public X509Certificate retrieveCertificate(BigInteger serialNumber) throws LDAPException {
    Hashtable<String, String> env = new Hashtable<String, String>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, mapping.getLdapURL());
    env.put("java.naming.ldap.attributes.binary", CERT_ATTR);
    DirContext ctx = null;
    try {
      ctx = new InitialDirContext(env);
      SearchControls controls = new SearchControls();
      controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
      controls.setReturningAttributes(new String[] { CERT_ATTR });
      NamingEnumeration<SearchResult> results = ctx.search("",
          "(" + mapping.getSerialNumberAttrName() + "={0})", new Object[] { serialNumber.toString() }, controls);
      while (results.hasMore()) {
        Attribute attr = results.next().getAttributes().get(CERT_ATTR);
        if (attr != null && attr.get() instanceof byte[]) {
          return new X509Certificate((byte[]) attr.get());
        }
      }
      throw new LDAPException("No certificate with serial number " + serialNumber + " at " + mapping.getLdapURL() + ".");
    } catch (NamingException e) {
      throw new LDAPException("LDAP search at " + mapping.getLdapURL() + " failed: " + e.getMessage(), e);
    } catch (CertificateException e) {
      throw new LDAPException("Invalid certificate at " + mapping.getLdapURL() + ".", e);
    } finally {
      if (ctx != null) {
        try {
          ctx.close();
        } catch (NamingException e) {
          // closing only
        }
      }
    }
  }
}
