// Stand-in for PDF-AS 4's at.gv.egiz.pdfas.sigs.pades.PAdESSigner: hands the signed byte ranges of the PDF
// (PDFBox) to its connector and returns the CMS signature that comes back.
package at.gv.egiz.pdfas.sigs.pades;

import at.gv.egiz.pdfas.moa.MOAConnector;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;

public class PAdESSigner implements SignatureInterface {

	private final MOAConnector connector;

	public PAdESSigner(MOAConnector connector) {
		this.connector = connector;
	}

	public byte[] sign(InputStream content) throws IOException {
		return connector.sign(IOUtils.toByteArray(content));
	}

}
