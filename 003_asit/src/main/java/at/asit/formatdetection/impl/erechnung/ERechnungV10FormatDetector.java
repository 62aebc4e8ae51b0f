/*
 * Matches Invoice elements in the ebInterface 1.0 schema namespace; each ebInterface version has
 * its own detector.
 */
package at.asit.formatdetection.impl.erechnung;

import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;

/**
 * Format detector for e-invoices (ebInterface 1.0).
 */
public class ERechnungV10FormatDetector extends SimpleXMLInstanceFormatDetector {

	public ERechnungV10FormatDetector() {
		super("http://www.ebinterface.at/schema/1p0/", new String[] { "Invoice" }, null);
	}

}
