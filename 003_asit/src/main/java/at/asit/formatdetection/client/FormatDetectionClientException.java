package at.asit.formatdetection.client;

public class FormatDetectionClientException extends Exception {

  private static final long serialVersionUID = 1L;
  private Exception exception;

  /**
   * Gets the exception.
   */
  public Exception getException() {
    return exception;
  }

  /**
   * Custom Exception for Format Detection Client.
   */
  public FormatDetectionClientException(String message, Exception exception) {
    super(message);
    this.exception = exception;
  }

  /**
   * Custom Exception for Format Detection Client.
   */
  public FormatDetectionClientException(String message) {
    super(message);
  }

  /**
   * Custom Exception for Format Detection Client.
   */
  public FormatDetectionClientException(Exception exception) {
    this.exception = exception;
  }

  /**
   * Custom Exception for Format Detection Client.
   */
  public FormatDetectionClientException() {
    printStackTrace();
  }
}
