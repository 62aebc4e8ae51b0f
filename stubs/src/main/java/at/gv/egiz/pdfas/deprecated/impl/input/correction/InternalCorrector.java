// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.impl.input.correction.InternalCorrector: rewrites a PDF that
// PDF-AS cannot process as one new revision (PDFBox reads it leniently and saves it whole).
package at.gv.egiz.pdfas.deprecated.impl.input.correction;

import at.gv.egiz.pdfas.deprecated.framework.input.PdfDataSource;
import at.gv.egiz.pdfas.deprecated.impl.input.ByteArrayPdfDataSourceImpl;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PDFDocumentException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

public class InternalCorrector {

	public PdfDataSource correctDocument(PdfDataSource document) throws PDFDocumentException {
		try (PDDocument pdf = PDDocument.load(document.getAsByteArray())) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pdf.save(out);
			return new ByteArrayPdfDataSourceImpl(out.toByteArray());
		} catch (IOException e) {
			throw new PDFDocumentException(201, "Unable to correct the document: " + e.getMessage(), e);
		}
	}

}
