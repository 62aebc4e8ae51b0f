package at.asit.verifysignaturetool;

/**
 * Thrown if the type of a document cannot be identified. Deliberately not a
 * VerificationException: callers handle both separately.
 */
public class IdentificationException extends Exception {

    private static final long serialVersionUID = 1L;

    public IdentificationException(final Exception exception) {
	super(exception.getMessage(), exception);
    }
}
