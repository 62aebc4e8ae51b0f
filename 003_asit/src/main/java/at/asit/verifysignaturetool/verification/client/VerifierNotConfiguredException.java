/*
 * Checked exception for a verifier that lacks configuration; a cause is kept in its own field,
 * read through getException, and not passed to the superclass.
 */
package at.asit.verifysignaturetool.verification.client;

public class VerifierNotConfiguredException extends Exception {

	private static final long serialVersionUID = 1L;

	private Exception exception;

	public Exception getException() {
		return this.exception;
	}

	public VerifierNotConfiguredException(String message, Exception exception) {
		super(message);

		this.exception = exception;
	}

	public VerifierNotConfiguredException(String message) {
		super(message);
	}

	/**
	 * Message stays null here.
	 */
	public VerifierNotConfiguredException(Exception exception) {
		this.exception = exception;
	}
	
	/**
	 * Prints its own stack trace as soon as it is built.
	 */
	public VerifierNotConfiguredException() {
		this.printStackTrace();
	}
}
