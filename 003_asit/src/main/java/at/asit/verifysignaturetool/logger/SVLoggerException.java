package at.asit.verifysignaturetool.logger;

/**
 * Errors while instantiating an SVLogger implementation.
 */
public class SVLoggerException extends Exception {

	private static final long serialVersionUID = 1L;

	public SVLoggerException(String message) {
		super(message);
	}
}
