package at.asit.verifysignaturetool;

/**
 * A CMS signature of an Adobe PDF signature could not be corrected.
 */
public class AdobePDFCorrectionException extends VerificationException {

    private static final long serialVersionUID = 1L;

    public AdobePDFCorrectionException(final String message) {
	super(message);
    }
}
