/*
 * Selects the demo profile, whose properties file name is resolved against this class's package
 * once, at class loading, and returned on every call.
 */
package at.asit.formatdetection.impl.strafregisterbescheinigung;

import at.iaik.commons.util.MiscUtil;

/**
 * Format detector for PDF files matching the demo profile.
 */
public class DemoPDFStrafRegBeschFormatDetector extends AbstractStrafRegBeschFormatDetector {
	final static String PROFILE_CONFIG = "demo_profile.properties";
	final static String profileFileName = MiscUtil.prependPackagePath(DemoPDFStrafRegBeschFormatDetector.class, PROFILE_CONFIG);

	@Override
	public String getProfileFileName() {
		return profileFileName;
	}

}
