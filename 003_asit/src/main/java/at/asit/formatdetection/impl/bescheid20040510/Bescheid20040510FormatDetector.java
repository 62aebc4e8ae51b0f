/*
 * Matches Bescheid elements in the 2004-05-10 notification data namespace and passes no extra
 * condition (null).
 */
package at.asit.formatdetection.impl.bescheid20040510;

import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;

/**
 * Format detector for official notifications (Bescheid) of 2004-05-10.
 */
public class Bescheid20040510FormatDetector extends SimpleXMLInstanceFormatDetector {

	/**
	 * Public so the Anonymverfuegung and Strafregisterbescheinigung detectors can reuse the
	 * namespace with their VerfahrensID conditions.
	 */
	public static final String NAMESPACE_URI = "http://reference.e-government.gv.at/namespace/notificationdata/20040510#";

	public Bescheid20040510FormatDetector() {
		super(NAMESPACE_URI, new String[] { "Bescheid" }, null);
	}

}
