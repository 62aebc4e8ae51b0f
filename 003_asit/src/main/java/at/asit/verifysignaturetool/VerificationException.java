package at.asit.verifysignaturetool;

/**
 * Base class for all exceptions specific to this application.
 * 
 */
public class VerificationException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final int ERROR_CODE_UNDEFINED = -1;
    public static final int ERROR_CODE_ALL_SIGNATURES_SKIPPED_DUE_NOT_SUPPORTED = 1;
    public static final int ERROR_CODE_OUT_OF_MEMORY = 2;
    public static final int ERROR_CODE_ALL_SIGNATURES_SKIPPED_DUE_ERROR = 3;
    public static final int ERROR_CODE_PROTECTED_DOCUMENT = 4;
    public static final int ERROR_CODE_MALFORMED_SIGNATURE = 5;

    /**
     * Possible nested exception
     */
    private Exception exception;

    private int errorCode;

    /**
     * @return the exception
     */
    public Exception getException() {
	return exception;
    }

    @Override
    public String getMessage() {
	final String message = super.getMessage();

	if (message == null && exception != null) {
	    return exception.getMessage();
	}

	return message;
    }

    /**
     * Creates a new VerificationException with given message and nested
     * exception.
     * 
     * @param message
     *            Exception message
     * @param exception
     *            Nested exception
     */
    public VerificationException(final String message, final Exception exception) {
	this(VerificationException.ERROR_CODE_UNDEFINED, message, exception);
    }

    /**
     * Creates a new VerificationException with given message and nested
     * exception.
     * 
     * @param errorCode
     * @param message
     *            Exception message
     * @param exception
     *            Nested exception
     */
    public VerificationException(final int errorCode, final String message,
	    final Exception exception) {
	super(message, exception);
	this.exception = exception;
	this.errorCode = errorCode;
    }

    /**
     * Creates a new VerificationException with given message.
     * 
     * @param message
     *            Exception message
     */
    public VerificationException(final String message) {
	super(message);
	this.exception = null;
	this.errorCode = VerificationException.ERROR_CODE_UNDEFINED;
    }

    /**
     * Creates a new VerificationException with given errorCode and message.
     * 
     * @param errorCode
     * @param message
     */
    public VerificationException(final int errorCode, final String message) {
	super(message);
	this.exception = null;
	this.errorCode = errorCode;
    }

    /**
     * Creates a new VerificationException with nested exception.
     * 
     * @param exception
     *            Nested exception
     */
    public VerificationException(final Exception exception) {
	super(exception);
	this.exception = exception;
	this.errorCode = VerificationException.ERROR_CODE_UNDEFINED;
    }

    /**
     * Creates a new VerificationException with nested exception.
     * 
     * @param errorCode
     * @param exception
     *            Nested exception
     */
    public VerificationException(final int errorCode, final Exception exception) {
	super(exception);
	this.exception = exception;
	this.errorCode = errorCode;
    }

    /**
     * Creates a new VerificationException without message or nested
     * exception.
     */
    public VerificationException() {
	printStackTrace();
	exception = null;
	this.errorCode = VerificationException.ERROR_CODE_UNDEFINED;
    }

    /**
     * Creates a new VerificationException with given errorCode, without
     * message or nested exception.
     * 
     * @param errorCode
     */
    public VerificationException(final int errorCode) {
	printStackTrace();
	exception = null;
	this.errorCode = errorCode;
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
	return errorCode;
    }

    @Override
    public String toString() {
	if (exception != null) {
	    return exception.toString();
	} else {
	    return super.toString();
	}

    }

}
