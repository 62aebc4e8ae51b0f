/*
 * Stand-in for IAIK's at.iaik.commons.util.XMLException: XML parsing/validation failed.
 */
package at.iaik.commons.util;

public class XMLException extends Exception {

  private static final long serialVersionUID = 1L;

  public XMLException(String message) {
    super(message);
  }

  public XMLException(String message, Throwable cause) {
    super(message, cause);
  }
}
