package at.asit.verifysignaturetool.verification.filter;

/**
 * This exception gets thrown whenever there is a configuration problem with a VerifyFilter. 
 */
public class VerifyFilterConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * An optional Exception. May be set. 
	 */
	private Exception exception;
	
	/**
	 * Returns an exception that caused the current exception.
	 * @return Exception
	 */
	public Exception getException() {
		return exception;
	}
	
	/**
	 * Creates a new instance of this exception.
	 * @param message
	 * @param e
	 */
	public VerifyFilterConfigurationException(String message, Exception e) {
		super(message);
		this.exception = e;
	}
	
	/**
	 * Creates a new instance of this exception.
	 * @param message
	 */
	public VerifyFilterConfigurationException(String message) {
		super(message);
	}
	
	/**
	 * Creates a new instance of this exception.
	 * @param e
	 */
	public VerifyFilterConfigurationException(Exception e) {
		this.exception = e;
	}	
	
	/**
	 * Creates a new instance of this exception.
	 */
	public VerifyFilterConfigurationException() {
		this.printStackTrace();
	}
}
