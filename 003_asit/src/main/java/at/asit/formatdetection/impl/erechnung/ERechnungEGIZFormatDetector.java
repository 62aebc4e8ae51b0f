package at.asit.formatdetection.impl.erechnung;

import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;

/**
 * Format detector for e-invoices of the EGIZ e-invoice format.
 */
public class ERechnungEGIZFormatDetector extends SimpleXMLInstanceFormatDetector {

	public ERechnungEGIZFormatDetector() {
		super("http://www.egiz.gv.at/namespace/erechnung#", new String[] { "Invoice" }, null);
	}

}
