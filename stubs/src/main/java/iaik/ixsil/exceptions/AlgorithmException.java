// Stand-in for IAIK IXSIL's iaik.ixsil.exceptions.AlgorithmException.
package iaik.ixsil.exceptions;

public class AlgorithmException extends Exception {

  public AlgorithmException(String message, Throwable cause) {
    super(message, cause);
  }
}
