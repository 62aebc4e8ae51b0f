/*
 * Points the Strafregisterbescheinigung base detector at the 2008 profile properties file,
 * resolving its name against this class's package on each call.
 */
package at.asit.formatdetection.impl.strafregisterbescheinigung;

import at.iaik.commons.util.MiscUtil;

/**
 * Format detector for the Strafregisterbescheinigung year 2008 format.
 */
public class PDFStrafRegBesch2008FormatDetector extends AbstractStrafRegBeschFormatDetector {
	final String PROFILE_CONFIG = "profile2008.properties";

	@Override
	public String getProfileFileName() {
		return MiscUtil.prependPackagePath(PDFStrafRegBesch2008FormatDetector.class, PROFILE_CONFIG);
	}


}
