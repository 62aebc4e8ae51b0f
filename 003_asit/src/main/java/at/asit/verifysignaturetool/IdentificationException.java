package at.asit.verifysignaturetool;

/**
 * Thrown if the type of a document cannot be identified. Deliberately not a
 * VerificationException: callers handle both separately.
 */
public class IdentificationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Possible nested exception
     */
    private Exception exception;

    public IdentificationException(final String message) {
	super(message);
    }

    public IdentificationException(final String message, final Exception exception) {
	super(message, exception);
	this.exception = exception;
    }

    public IdentificationException(final Exception exception) {
	this(exception.getMessage(), exception);
    }

    /**
     * @return the exception
     */
    public Exception getException() {
	return exception;
    }
}
