// Stand-in for PDF-AS 4's at.gv.egiz.pdfas.lib.api.ByteArrayDataSource: the document to sign.
package at.gv.egiz.pdfas.lib.api;

public class ByteArrayDataSource {

	private final byte[] data;

	public ByteArrayDataSource(byte[] data) {
		this.data = data;
	}

	public byte[] getByteData() {
		return data;
	}

}
