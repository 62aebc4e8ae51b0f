package at.asit.formatdetection.impl;

import at.asit.formatdetection.AbstractFormatDetector;

/**
 * Format detector for PDF documents signed by PDF-AS only (PDF-AS signature blocks, no signature dictionary).
 */
public class PDFASFormatDetector extends AbstractFormatDetector {

	public boolean accept(Object candidate) {
		this.setSigned(PDFFormatDetector.holdsOnly(candidate, PDFFormatDetector.PDFAS_SIGNATURE_BLOCKS));
		return this.isSigned();
	}

}
