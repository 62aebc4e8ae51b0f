// Stand-in for IAIK IXSIL's iaik.ixsil.exceptions.URIException.
package iaik.ixsil.exceptions;

public class URIException extends Exception {

  public URIException(String message, Throwable cause) {
    super(message, cause);
  }
}
