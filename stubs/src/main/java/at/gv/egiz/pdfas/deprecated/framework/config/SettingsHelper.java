// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.framework.config.SettingsHelper: reads the verification
// filter of the settings (verify.binary_only, verify.assume_only_signature_blocks).
package at.gv.egiz.pdfas.deprecated.framework.config;

import at.gv.egiz.pdfas.deprecated.api.exceptions.PdfAsException;
import at.gv.egiz.pdfas.deprecated.framework.vfilter.VerificationFilterParameters;
import at.knowcenter.wag.deprecated.egov.egiz.cfg.SettingsReader;

import java.io.IOException;
import java.util.Properties;

public class SettingsHelper {

	public static VerificationFilterParameters readVerificationFilterParametersFromSettings() throws PdfAsException {
		try {
			Properties settings = SettingsReader.getSettings();
			return new VerificationFilterParameters(Boolean.parseBoolean(settings.getProperty("verify.binary_only")),
					Boolean.parseBoolean(settings.getProperty("verify.assume_only_signature_blocks")));
		} catch (IOException e) {
			throw new PdfAsException("Unable to read the settings: " + e.getMessage(), e);
		}
	}

}
