// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.impl.api.commons.PdfDataSourceAdapter: an API data source used
// as the PDF data source of the framework.
package at.gv.egiz.pdfas.deprecated.impl.api.commons;

import at.gv.egiz.pdfas.deprecated.api.io.DataSource;
import at.gv.egiz.pdfas.deprecated.framework.input.PdfDataSource;

public class PdfDataSourceAdapter implements PdfDataSource {

	private final DataSource dataSource;

	public PdfDataSourceAdapter(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public byte[] getAsByteArray() {
		return dataSource.getAsByteArray();
	}

}
