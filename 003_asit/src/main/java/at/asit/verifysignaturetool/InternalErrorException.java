package at.asit.verifysignaturetool;

/**
 * Unexpected internal error (unchecked, as it is thrown where no checked exception is
 * declared).
 */
public class InternalErrorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InternalErrorException(final String message) {
	super(message);
    }

    public InternalErrorException(final Throwable cause) {
	super(cause);
    }
}
