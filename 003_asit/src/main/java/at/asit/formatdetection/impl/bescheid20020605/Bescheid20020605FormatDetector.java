/*
 * Matches Bescheid elements in the 2002-06-05 notification data namespace and passes no extra
 * condition (null).
 */
package at.asit.formatdetection.impl.bescheid20020605;

import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;

/**
 * Format detector for official notifications (Bescheid) of 2002-06-05.
 */
public class Bescheid20020605FormatDetector extends SimpleXMLInstanceFormatDetector {

	/**
	 * Public so the Meldebestaetigung detector can match the same namespace with an added
	 * VerfahrensID condition.
	 */
	public static final String NAMESPACE_URI = "http://reference.e-government.gv.at/namespace/notificationdata/20020605#";

	public Bescheid20020605FormatDetector() {
		super(NAMESPACE_URI, new String[] { "Bescheid" }, null);
	}

}
