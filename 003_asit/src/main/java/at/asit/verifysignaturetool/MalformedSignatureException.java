package at.asit.verifysignaturetool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * VerificationException signaling that signature is malformed or contains
 * unsupported characteristic or extension.
 * 
 */
public class MalformedSignatureException extends VerificationException {

    private static final long serialVersionUID = 1L;
    /**
     * Possible nested exception
     */
    private Exception exception;

    private List<String> noteKeyList;

    @Override
    public Exception getException() {
	return exception;
    }

    @Override
    public String getMessage() {
	String message = super.getMessage();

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
    public MalformedSignatureException(String message, Exception exception) {
	super(message);
	this.exception = exception;
	noteKeyList = new ArrayList<String>();
    }

    /**
     * Creates a new VerificationException with given message.
     * 
     * @param message
     *            Exception message
     */
    public MalformedSignatureException(String message) {
	this(message, null);
    }

    /**
     * Creates a new VerificationException with nested exception.
     * 
     * @param exception
     *            Nested exception
     */
    public MalformedSignatureException(Exception exception) {
	this.exception = exception;
	noteKeyList = new ArrayList<String>();
    }

    /**
     * Creates a new VerificationException without message or nested
     * exception.
     */
    public MalformedSignatureException() {
	printStackTrace();
	this.exception = null;
	noteKeyList = new ArrayList<String>();
    }

    /**
     * @return the noteKeyList
     */
    public List<String> getNoteKeyList() {
	return Collections.unmodifiableList(this.noteKeyList);
    }

    /**
     * Add a note key
     * 
     * @param noteKey
     *            note key
     */
    public void addNoteKey(final String noteKey) {
	noteKeyList.add(noteKey);
    }

    @Override
    public String toString() {
	if (this.exception != null) {
	    return this.exception.toString();
	} else {
	    return super.toString();
	}
    }
}
