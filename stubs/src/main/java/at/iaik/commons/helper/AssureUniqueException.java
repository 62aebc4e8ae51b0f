/*
 * Stand-in for IAIK's at.iaik.commons.helper.AssureUniqueException.
 */
package at.iaik.commons.helper;

public class AssureUniqueException extends Exception {

  private static final long serialVersionUID = 1L;

  public AssureUniqueException(String message) {
    super(message);
  }
}
