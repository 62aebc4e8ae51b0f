/*
 * Matches Geburtsurkunde elements in the e-government birth certificate namespace and passes no
 * additional condition (null).
 */
package at.asit.formatdetection.impl.geburtsurkunde;

import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;

/**
 * Format detector for birth certificates (Geburtsurkunde).
 */
public class GeburtsurkundeFormatDetector extends SimpleXMLInstanceFormatDetector {

	public GeburtsurkundeFormatDetector() {
		super("http://reference.e-government.gv.at/namespace/geburtsurkunde#", new String[] { "Geburtsurkunde" }, null);
	}

}
