/*
 * Points the Strafregisterbescheinigung base detector at the 2010 profile properties file,
 * resolving its name against this class's package on each call.
 */
package at.asit.formatdetection.impl.strafregisterbescheinigung;

import at.iaik.commons.util.MiscUtil;

/**
 * Format detector for the Strafregisterbescheinigung year 2010 format.
 */
public class PDFStrafRegBesch2010FormatDetector extends AbstractStrafRegBeschFormatDetector {
	final String PROFILE_CONFIG = "profile2010.properties";

	@Override
	public String getProfileFileName() {
		return MiscUtil.prependPackagePath(PDFStrafRegBesch2010FormatDetector.class, PROFILE_CONFIG);
	}

}
