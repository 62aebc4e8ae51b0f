package at.asit.formatdetection.impl;

import at.asit.formatdetection.AbstractFormatDetector;

/**
 * Format detector for PDF documents signed in signature dictionaries only (Adobe/PAdES signature fields, no PDF-AS
 * signature block).
 */
public class AdobePDFSignedFormatDetector extends AbstractFormatDetector {

	public boolean accept(Object candidate) {
		this.setSigned(PDFFormatDetector.holdsOnly(candidate, PDFFormatDetector.SIGNATURE_DICTIONARIES));
		return this.isSigned();
	}

}
