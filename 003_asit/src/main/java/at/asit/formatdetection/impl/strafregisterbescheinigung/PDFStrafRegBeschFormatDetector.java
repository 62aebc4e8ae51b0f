package at.asit.formatdetection.impl.strafregisterbescheinigung;

import at.iaik.commons.util.MiscUtil;

/**
 * Format detector for PDF files matching the default profile.
 */
public class PDFStrafRegBeschFormatDetector extends AbstractStrafRegBeschFormatDetector {
	final String PROFILE_CONFIG = "profile.properties";

	@Override
	public String getProfileFileName() {
		return MiscUtil.prependPackagePath(PDFStrafRegBeschFormatDetector.class, PROFILE_CONFIG);
	}

}
