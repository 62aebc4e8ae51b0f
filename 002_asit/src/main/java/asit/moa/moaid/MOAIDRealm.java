/*
 * A Tomcat realm that authenticates a user by a SAML artifact passed in place of the user name. On
 * the first authentication it lazily runs start, which looks up a RoleVerificator by resourceName
 * in the server's global naming context. Each call then fetches a MOAIDPrincipal from the
 * configured MOA-ID URL, optionally through a configured trust store. The verificator updates the
 * principal's roles and the configured auto roles are put in front of them. A principal left with
 * no roles is rejected. The setters must supply the URL and store settings before authenticate
 * runs; the other authenticate variants always return null.
 */
package asit.moa.moaid;

import asit.moa.client.ClientFactory;
import asit.moa.client.id.MOAIDClient;
import asit.moa.client.id.MOAIDPrincipal;

import java.beans.PropertyChangeListener;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.naming.Context;

import org.apache.catalina.Container;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Realm;
import org.apache.catalina.ServerFactory;
import org.apache.catalina.core.StandardServer;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;

public class MOAIDRealm extends RealmBase implements Realm {

  private org.apache.catalina.Container container;

  private String moaidurl_;
  private String sslstore_;
  private String sslpwd_;
  /**
   * Roles put in front of every authenticated principal's roles; setAutoRoles replaces the whole
   * list.
   */
  private List autoRoles_ = new ArrayList();

  /**
   * JNDI name that start looks up in the global naming context.
   */
  protected String resourceName = "RoleVerificator";

  protected RoleVerificator roleVerificator_ = null;
  private String sslstoretype_;
  
  public Container getContainer() {
    return container;
  }
  /* (non-Javadoc)
   * @see org.apache.catalina.Realm#setContainer(org.apache.catalina.Container)
   */
  public void setContainer(Container container) {
	  this.container = container;
  }
  
  /* (non-Javadoc)
   * @see org.apache.catalina.Realm#getInfo()
   */
  public String getInfo() {
    return "MOAID";
  }
  
  /* (non-Javadoc)
   * @see org.apache.catalina.Realm#addPropertyChangeListener(java.beans.PropertyChangeListener)
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
  }
  
  /* (non-Javadoc)
   * @see org.apache.catalina.Realm#authenticate(java.lang.String, java.lang.String)
   */
  public Principal authenticate(String artifact, String notUsedParameter) {
    // The artifact arrives as the user name and the second parameter is ignored.
    log("MOAIDRealm Authentifizierung");
    log("RoleVerificator: " + roleVerificator_);
    // Any start failure means a failed login (null), and the second check covers a lookup that
    // yields no verificator.
    if (roleVerificator_ == null) {
      try {
		start();
	} catch (Exception err) {
		return null;
	}
      if (roleVerificator_ == null) return null;
    }
    log("ok going to fetch data.");
    try {
      MOAIDClient client = ClientFactory.getMOAIDClient();
      client.setSAMLArtifact(artifact);
      // The trust store is set only for a non-empty path; password and type are passed as set,
      // possibly null.
      if (sslstore_ != null && !"".equals(sslstore_)) {
        log("Setze SSL Optionen: " + sslstore_);
        client.setSSLTrustStore(sslstore_, sslpwd_, sslstoretype_);
      }
      log("Fetche Authentifizierungsdaten von MOA-ID");
      MOAIDPrincipal principal = client.getAuthenticationData(moaidurl_);
      log("Prinicipal null ? " + (principal==null));
      if (principal == null) return null;
      log("Anmeldedaten:");
      log("NameIdentifier: " + principal.getNameIdentifier());
      log("NameQualifier: " + principal.getNameQualifier());
      log("Hole und update roles");
      // Roles are updated first and auto roles prepended after, so non-empty autoRoles let a
      // principal pass even when the verificator assigns none.
      roleVerificator_.updateRoles(principal);
	  addAutoRoles(principal);
      log("Anzahl der gefundenen Roles: " + principal.getRoles().length);
      log("Roles: " + Arrays.asList(principal.getRoles()).toString());
      // A principal without roles is refused by returning null.
      if (principal.getRoles().length == 0 )
        return null;
      principal.setRealm(this);
      return principal;
    } catch (Exception e) {
      // Any client or verificator exception ends as a failed login.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Auto roles come first, then the current ones; duplicates are kept, e.g. auto ["user"] plus
   * ["admin","user"] gives ["user","admin","user"].
   */
  private void addAutoRoles(MOAIDPrincipal principal) {
    String[] currentRoles = principal.getRoles();
    Vector all = new Vector();
    all.addAll(autoRoles_);
    if (currentRoles != null) {
      for (int i = 0; i < currentRoles.length; i++) {
        all.add(currentRoles[i]);
      }
    }
    String[] newRoles = new String[all.size()];
    all.copyInto(newRoles);
    principal.setRoles(newRoles);
  }
  
  public void setMOAIDUrl(String url) {
    moaidurl_ = url;
  }

  public void setMOAIDSSLStore(String storeFile) {
    sslstore_ = storeFile;
  }

  public void setMOAIDSSLStoreType(String storeType) {
    sslstoretype_ = storeType;
  }

  public void setMOAIDSSLPassword(String password) {
    sslpwd_ = password;
  }
  
  /* (non-Javadoc)
   * @see org.apache.catalina.Realm#authenticate(java.lang.String, byte[])
   */
  public Principal authenticate(String username, byte[] credentials) {
    // Only the artifact flow is supported, so credential-based authentication always yields null.
    return null;
  }
  /* (non-Javadoc)
   * @see org.apache.catalina.Realm#authenticate(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
   */
  public Principal authenticate(String username, String digest, String nonce, String nc, String cnonce, String qop, String realm, String md5a2) {
    return null;
  }
  /* (non-Javadoc)
   * @see org.apache.catalina.Realm#authenticate(java.security.cert.X509Certificate[])
   */
  public Principal authenticate(X509Certificate[] certs) {
    return null;
  }
  /* (non-Javadoc)
   * @see org.apache.catalina.Realm#hasRole(java.security.Principal, java.lang.String)
   */
  public boolean hasRole(Principal principal, String role) {
    // Only MOAIDPrincipal instances are checked, through GenericPrincipal's hasRole; any other
    // principal has no role here.
    if (principal instanceof MOAIDPrincipal) {
      GenericPrincipal p = (GenericPrincipal)principal;
      return p.hasRole(role);
    }
    return false;
  }
  
  /* (non-Javadoc)
   * @see org.apache.catalina.Realm#removePropertyChangeListener(java.beans.PropertyChangeListener)
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
  }

  public String getResourceName() {
    return resourceName;
  }

  public void setResourceName(String resourceName) {
    this.resourceName = resourceName;
  }

  /**
   * Synchronized, so parallel lazy starts from authenticate run one at a time. Lookup errors are
   * printed and swallowed, leaving the null check to raise LifecycleException.
   */
  public synchronized void start() throws LifecycleException {
    log("Starte MOAID Realm");
    try {
    
	    StandardServer server = (StandardServer)ServerFactory.getServer();
	    Context context = server.getGlobalNamingContext();
      log("Fetche RoleVerificator: " + resourceName);
      roleVerificator_ = (RoleVerificator)context.lookup(resourceName);
      log("Role Verificator null?: " + (roleVerificator_ == null));
    } catch (Throwable e) {
      e.printStackTrace();
    }
	  
    if (roleVerificator_ == null) throw new LifecycleException("Kein RoleVerificator");
  }
  
  public synchronized void stop() throws LifecycleException {
    super.stop();
  }
  
  /**
   * This hook and the two below return null because the realm keeps no user names or passwords of
   * its own.
   */
  protected String getName() {
    return null;
  }
  protected String getPassword(String username) {
    return null;
  }
  protected Principal getPrincipal(String username) {
    return null;
  }
  /**
   * @return Returns the autoRoles_.
   */
  public List getAutoRoles() {
    // Returns the live list, so changes to it affect later logins.
    return autoRoles_;
  }
  /**
   * @param autoRoles The autoRoles_ to set.
   */
  public void setAutoRoles(List autoRoles) {
    this.autoRoles_ = autoRoles;
  }
  

}
