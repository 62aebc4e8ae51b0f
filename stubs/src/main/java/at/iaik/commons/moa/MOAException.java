/*
 * Stand-in for IAIK's at.iaik.commons.moa.MOAException: a request to a MOA server that could not be
 * sent or was answered with a fault, unchecked.
 */
package at.iaik.commons.moa;

public class MOAException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public MOAException(String message, Throwable cause) {
    super(message, cause);
  }
}
