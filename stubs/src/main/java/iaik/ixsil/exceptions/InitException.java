// Stand-in for IAIK IXSIL's iaik.ixsil.exceptions.InitException.
package iaik.ixsil.exceptions;

public class InitException extends Exception {

  public InitException(String message, Throwable cause) {
    super(message, cause);
  }
}
