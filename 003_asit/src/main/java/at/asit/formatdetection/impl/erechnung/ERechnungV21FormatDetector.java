/*
 * Matches Invoice elements in the ebInterface 2.1 schema namespace; other versions are left to
 * their own detectors.
 */
package at.asit.formatdetection.impl.erechnung;

import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;

/**
 * Format detector for e-invoices (ebInterface 2.1).
 */
public class ERechnungV21FormatDetector extends SimpleXMLInstanceFormatDetector {

	public ERechnungV21FormatDetector() {
		super("http://www.ebinterface.at/schema/2p1/", new String[] { "Invoice" }, null);
	}

}
