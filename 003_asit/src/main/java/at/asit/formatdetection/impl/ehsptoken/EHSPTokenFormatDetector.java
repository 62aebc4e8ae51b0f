package at.asit.formatdetection.impl.ehsptoken;

import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;

/**
 * Format detector for eHSP tokens (e-health service provider).
 */
public class EHSPTokenFormatDetector extends SimpleXMLInstanceFormatDetector {

	public EHSPTokenFormatDetector() {
		super("http://www.ehvd.at/namespace/ehsp-token/20060316#", new String[] { "eHSP-Token" }, null);
	}

}
