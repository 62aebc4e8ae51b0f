// Stand-in for PDF-AS 4's at.gv.egiz.pdfas.lib.api.PdfAs: signs a PDF document (PAdES, invisible signature,
// the profile id as its reason) with PDFBox, the CMS signature coming from the parameter's signer.
package at.gv.egiz.pdfas.lib.api;

import at.gv.egiz.pdfas.lib.api.sign.SignParameter;

import java.io.IOException;
import java.util.Calendar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;

public class PdfAs {

	private final Configuration configuration;

	PdfAs(Configuration configuration) {
		this.configuration = configuration;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void sign(SignParameter parameter) throws IOException {
		try (PDDocument doc = PDDocument.load(parameter.getDataSource().getByteData())) {
			PDSignature signature = new PDSignature();
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ETSI_CADES_DETACHED);
			signature.setReason(parameter.getSignatureProfileId());
			signature.setSignDate(Calendar.getInstance());
			doc.addSignature(signature, parameter.getPlainSigner());
			doc.saveIncremental(parameter.getOutput());
		}
	}

}
