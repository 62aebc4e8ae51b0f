// Stand-in for PDF-AS 3's at.knowcenter.wag.deprecated.egov.egiz.PdfAS: text extraction of a PDF, done by PDFBox.
package at.knowcenter.wag.deprecated.egov.egiz;

import at.gv.egiz.pdfas.deprecated.framework.input.PdfDataSource;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PDFDocumentException;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PresentableException;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;

public class PdfAS {

	/** PDF-AS error code: the document is password protected. */
	private static final int ERROR_PROTECTED_DOCUMENT = 231;
	/** PDF-AS error code: the document cannot be read. */
	private static final int ERROR_PDF_DOCUMENT = 201;

	/**
	 * @return the text of all pages, each run of white space made one blank
	 */
	public static String extractNormalizedTextTextual(PdfDataSource pdfDataSource) throws PresentableException {
		try (PDDocument document = PDDocument.load(pdfDataSource.getAsByteArray())) {
			return new PDFTextStripper().getText(document).replaceAll("[\\s\\u00A0]+", " ").trim();
		} catch (InvalidPasswordException e) {
			throw new PDFDocumentException(ERROR_PROTECTED_DOCUMENT, e.getMessage(), e);
		} catch (IOException e) {
			throw new PDFDocumentException(ERROR_PDF_DOCUMENT, e.getMessage(), e);
		}
	}

}
