package at.asit.verifysignaturetool;

/**
 * Signature is detached and verification of detached signatures is not
 * supported.
 * 
 */
public class DetachedSignatureNotSupportedVerificationException extends
	VerificationException {

    private static final long serialVersionUID = 7039975043525061316L;

    /**
     * Creates a new VerificationException with given message.
     * 
     * @param string
     *            Exception message
     */
    public DetachedSignatureNotSupportedVerificationException(String string) {
	super(string);
    }

}
