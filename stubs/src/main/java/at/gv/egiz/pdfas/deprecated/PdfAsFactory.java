// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.PdfAsFactory: the PDF-AS API working with the settings and
// the certificate store of a resource directory.
package at.gv.egiz.pdfas.deprecated;

import at.gv.egiz.pdfas.deprecated.api.PdfAs;
import at.gv.egiz.pdfas.deprecated.api.exceptions.PdfAsException;
import at.gv.egiz.pdfas.deprecated.impl.api.PdfAsObject;
import at.knowcenter.wag.deprecated.egov.egiz.cfg.SettingsReader;

import java.io.File;
import java.io.IOException;

public class PdfAsFactory {

	public static PdfAs createPdfAs(File resourceDirectory) throws PdfAsException {
		SettingsReader.initializeForWeb(resourceDirectory.getPath());
		try {
			return new PdfAsObject(SettingsReader.getSettings(), new File(resourceDirectory, "certstore"));
		} catch (IOException e) {
			throw new PdfAsException("Unable to read the settings of " + resourceDirectory + ": " + e.getMessage(), e);
		}
	}

}
