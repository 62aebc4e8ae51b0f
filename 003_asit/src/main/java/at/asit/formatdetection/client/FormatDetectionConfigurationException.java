package at.asit.formatdetection.client;

public class FormatDetectionConfigurationException extends Exception {

  private static final long serialVersionUID = 1L;
  private Exception exception;

  /**
   * Gets the exception.
   */
  public Exception getException() {
    return exception;
  }

  /**
   * Custom Exception for Format Detection Configuration.
   */
  public FormatDetectionConfigurationException(String message, Exception exception) {
    super(message);
    this.exception = exception;
  }

  /**
   * Custom Exception for Format Detection Configuration.
   */

  public FormatDetectionConfigurationException(String message) {
    super(message);
  }

  /**
   * Custom Exception for Format Detection Configuration.
   */
  public FormatDetectionConfigurationException(Exception exception) {
    this.exception = exception;
  }

  /**
   * Custom Exception for Format Detection Configuration.
   */
  public FormatDetectionConfigurationException() {
    printStackTrace();
  }
}
