/*
 * Matches Mandate elements in the e-government mandates namespace and passes no additional
 * condition (null).
 */
package at.asit.formatdetection.impl.mandate;

import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;

/**
 * Format detector for electronic mandates.
 */
public class MandateFormatDetector extends SimpleXMLInstanceFormatDetector {

	public MandateFormatDetector() {
		super("http://reference.e-government.gv.at/namespace/mandates/20040701#", new String[] { "Mandate" }, null);
	}

}
