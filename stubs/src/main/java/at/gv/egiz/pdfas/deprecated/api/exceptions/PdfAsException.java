// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.api.exceptions.PdfAsException: an error of the PDF-AS API.
package at.gv.egiz.pdfas.deprecated.api.exceptions;

public class PdfAsException extends Exception {

	private static final long serialVersionUID = 1L;

	public PdfAsException(String message, Throwable cause) {
		super(message, cause);
	}

}
