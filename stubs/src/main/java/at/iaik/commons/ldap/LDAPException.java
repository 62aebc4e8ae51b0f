/*
 * Stand-in for IAIK's at.iaik.commons.ldap.LDAPException.
 */
package at.iaik.commons.ldap;

public class LDAPException extends Exception {

  private static final long serialVersionUID = 1L;

  public LDAPException(String message) {
    super(message);
  }

  public LDAPException(String message, Throwable cause) {
    super(message, cause);
  }
}
