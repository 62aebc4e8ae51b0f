// Stand-in for PDF-AS 3's at.knowcenter.wag.deprecated.egov.egiz.exceptions.PDFDocumentException: the PDF document
// cannot be read (error code 201) or is password protected (231).
package at.knowcenter.wag.deprecated.egov.egiz.exceptions;

public class PDFDocumentException extends PresentableException {

	private static final long serialVersionUID = 1L;

	public PDFDocumentException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}

}
