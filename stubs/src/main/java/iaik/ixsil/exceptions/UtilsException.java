// Stand-in for IAIK IXSIL's iaik.ixsil.exceptions.UtilsException.
package iaik.ixsil.exceptions;

public class UtilsException extends Exception {

  public UtilsException(String message, Throwable cause) {
    super(message, cause);
  }
}
