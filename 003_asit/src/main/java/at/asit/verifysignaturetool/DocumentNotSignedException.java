package at.asit.verifysignaturetool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * VerificationException signaling that document has no signature.
 * 
 */
public class DocumentNotSignedException extends VerificationException {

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
    public DocumentNotSignedException(String message, Exception exception) {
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
    public DocumentNotSignedException(String message) {
	this(message, null);
    }

    /**
     * Creates a new VerificationException with nested exception.
     * 
     * @param exception
     *            Nested exception
     */
    public DocumentNotSignedException(Exception exception) {
	this.exception = exception;
	noteKeyList = new ArrayList<String>();
    }

    /**
     * Creates a new VerificationException without message or nested
     * exception.
     */
    public DocumentNotSignedException() {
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
