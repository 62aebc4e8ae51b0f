/*
 * Matches Invoice elements in the ebInterface 2.0 schema namespace; each ebInterface version has
 * its own detector.
 */
package at.asit.formatdetection.impl.erechnung;

import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;

/**
 * Format detector for e-invoices (ebInterface 2.0).
 */
public class ERechnungV20FormatDetector extends SimpleXMLInstanceFormatDetector {

	public ERechnungV20FormatDetector() {
		super("http://www.ebinterface.at/schema/2p0/", new String[] { "Invoice" }, null);
	}

}
