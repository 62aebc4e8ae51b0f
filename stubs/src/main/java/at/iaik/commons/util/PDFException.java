/*
 * Stand-in for IAIK's at.iaik.commons.util.PDFException: creating a PDF document failed.
 */
package at.iaik.commons.util;

public class PDFException extends Exception {

  private static final long serialVersionUID = 1L;

  public PDFException(Exception cause) {
    super(cause);
  }
}
