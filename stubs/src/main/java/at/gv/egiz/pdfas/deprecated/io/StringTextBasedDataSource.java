// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.io.StringTextBasedDataSource: a text (of a document that holds
// textual signature blocks), UTF-8 encoded.
package at.gv.egiz.pdfas.deprecated.io;

import java.nio.charset.StandardCharsets;

public class StringTextBasedDataSource extends ByteArrayDataSource {

	public StringTextBasedDataSource(String text) {
		super(text.getBytes(StandardCharsets.UTF_8), "text/plain");
	}

}
