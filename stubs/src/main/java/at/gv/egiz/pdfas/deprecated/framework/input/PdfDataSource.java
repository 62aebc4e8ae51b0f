// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.framework.input.PdfDataSource: a PDF given as bytes.
package at.gv.egiz.pdfas.deprecated.framework.input;

public interface PdfDataSource {

	byte[] getAsByteArray();

}
