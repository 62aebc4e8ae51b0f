/*
 * Points the Strafregisterbescheinigung base detector at the 2006 profile properties file,
 * resolving its name against this class's package on each call.
 */
package at.asit.formatdetection.impl.strafregisterbescheinigung;

import at.iaik.commons.util.MiscUtil;

/**
 * Format detector for the Strafregisterbescheinigung year 2006 format.
 */
public class PDFStrafRegBesch2006FormatDetector extends AbstractStrafRegBeschFormatDetector {
	final String PROFILE_CONFIG = "profile2006.properties";

	@Override
	public String getProfileFileName() {
		return MiscUtil.prependPackagePath(PDFStrafRegBesch2006FormatDetector.class, PROFILE_CONFIG);
	}

}
