package at.asit.formatdetection.impl;

import at.asit.formatdetection.AbstractBinaryFormatDetector;

/**
 * Format detector for ZIP archives (local file header "PK\3\4").
 */
public class ZIPFormatDetector extends AbstractBinaryFormatDetector {

	private static final byte[] HEADER = { 'P', 'K', 3, 4 };

	public byte[] provideHeaderIdBytes() {
		return HEADER;
	}

}
