/*
 * Stand-in for IAIK's at.iaik.commons.util.CMSUtilException.
 */
package at.iaik.commons.util;

public class CMSUtilException extends Exception {

  private static final long serialVersionUID = 1L;

  public CMSUtilException(String message, Throwable cause) {
    super(message, cause);
  }
}
