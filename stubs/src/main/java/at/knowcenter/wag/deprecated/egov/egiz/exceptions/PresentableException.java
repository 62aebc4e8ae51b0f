// Stand-in for PDF-AS 3's at.knowcenter.wag.deprecated.egov.egiz.exceptions.PresentableException: an error with a
// PDF-AS error code.
package at.knowcenter.wag.deprecated.egov.egiz.exceptions;

import at.gv.egiz.pdfas.deprecated.api.exceptions.PdfAsException;

public class PresentableException extends PdfAsException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public PresentableException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
