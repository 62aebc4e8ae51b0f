/*
 * Stand-in for IAIK's at.iaik.commons.jconfig.JConfigDefaultConfigurationException.
 */
package at.iaik.commons.jconfig;

public class JConfigDefaultConfigurationException extends Exception {

  private static final long serialVersionUID = 1L;

  public JConfigDefaultConfigurationException(String message) {
    super(message);
  }

  public JConfigDefaultConfigurationException(String message, Exception cause) {
    super(message, cause);
  }
}
