/*
 * Checked exception for a verify client configuration error; like the not-configured exception, it
 * keeps a cause in its own field, read through getException.
 */
package at.asit.verifysignaturetool.verification.client;

public class VerifyClientConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	private Exception exception;

	public Exception getException() {
		return this.exception;
	}

	public VerifyClientConfigurationException(String message, Exception exception) {
		super(message);

		this.exception = exception;
	}

	public VerifyClientConfigurationException(String message) {
		super(message);
	}

	/**
	 * Message stays null here.
	 */
	public VerifyClientConfigurationException(Exception exception) {
		this.exception = exception;
	}
	
	/**
	 * Prints its own stack trace as soon as it is built.
	 */
	public VerifyClientConfigurationException() {
		this.printStackTrace();
	}
}
