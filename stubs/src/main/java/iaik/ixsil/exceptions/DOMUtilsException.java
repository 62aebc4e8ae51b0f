// Stand-in for IAIK IXSIL's iaik.ixsil.exceptions.DOMUtilsException.
package iaik.ixsil.exceptions;

public class DOMUtilsException extends Exception {

  public DOMUtilsException(String message, Throwable cause) {
    super(message, cause);
  }
}
