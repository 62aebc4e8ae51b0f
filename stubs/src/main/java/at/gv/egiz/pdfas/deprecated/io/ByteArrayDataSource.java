// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.io.ByteArrayDataSource: data held in memory, with its mime type.
package at.gv.egiz.pdfas.deprecated.io;

import at.gv.egiz.pdfas.deprecated.api.io.DataSource;

public class ByteArrayDataSource implements DataSource {

	private final byte[] data;
	private final String mimeType;

	public ByteArrayDataSource(byte[] data, String mimeType) {
		this.data = data;
		this.mimeType = mimeType;
	}

	public byte[] getAsByteArray() {
		return data;
	}

	public String getMimeType() {
		return mimeType;
	}

}
