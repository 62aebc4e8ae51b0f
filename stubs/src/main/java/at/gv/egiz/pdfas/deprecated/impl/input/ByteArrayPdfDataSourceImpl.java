// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.impl.input.ByteArrayPdfDataSourceImpl: a PDF held in memory.
package at.gv.egiz.pdfas.deprecated.impl.input;

import at.gv.egiz.pdfas.deprecated.framework.input.PdfDataSource;

public class ByteArrayPdfDataSourceImpl implements PdfDataSource {

	private final byte[] data;

	public ByteArrayPdfDataSourceImpl(byte[] data) {
		this.data = data;
	}

	public byte[] getAsByteArray() {
		return data;
	}

}
