/*
 * Matches Invoice elements in the ebInterface 1.1 schema namespace; other versions are left to
 * their own detectors.
 */
package at.asit.formatdetection.impl.erechnung;

import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;

/**
 * Format detector for e-invoices (ebInterface 1.1).
 */
public class ERechnungV11FormatDetector extends SimpleXMLInstanceFormatDetector {

	public ERechnungV11FormatDetector() {
		super("http://www.ebinterface.at/schema/1p1/", new String[] { "Invoice" }, null);
	}

}
