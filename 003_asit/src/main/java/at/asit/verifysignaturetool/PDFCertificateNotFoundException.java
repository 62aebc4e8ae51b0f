package at.asit.verifysignaturetool;

/**
 * The signer certificate of a PDF signature could not be found.
 */
public class PDFCertificateNotFoundException extends VerificationException {

    private static final long serialVersionUID = 1L;

    public PDFCertificateNotFoundException(final String message) {
	super(message);
    }
}
