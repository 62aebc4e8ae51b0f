/*
 * Stand-in for IAIK's at.iaik.commons.ldap.LDAPClientFactory: clients for the LDAP
 * directory registered for an issuer.
 */
package at.iaik.commons.ldap;

import iaik.asn1.structures.Name;

import java.util.ArrayList;
import java.util.List;

public final class LDAPClientFactory {

  private static final LDAPClientFactory instance = new LDAPClientFactory();

  private final List<LDAPMapping> mappings = new ArrayList<LDAPMapping>();

  private LDAPClientFactory() {
  }

  public static LDAPClientFactory getInstance() {
    return instance;
  }

  public synchronized void registerMappings(List<LDAPMapping> newMappings) {
    mappings.addAll(newMappings);
  }

  /** A client for the directory of the given issuer. */
  public synchronized LDAPClient createClient(Name issuer) throws LDAPException {
    for (LDAPMapping mapping : mappings) {
      if (mapping.getIssuer().equals(issuer)) {
        return new LDAPClient(mapping);
      }
    }
    throw new LDAPException("No LDAP mapping registered for issuer \"" + issuer + "\".");
  }
}
