package at.asit.formatdetection.impl;

import at.asit.formatdetection.AbstractBinaryFormatDetector;

/**
 * Format detector for multi stream compound files (OLE2 compound documents, e.g. MS Office 97-2003).
 */
public class MultiStreamCompoundFormatDetector extends AbstractBinaryFormatDetector {

	private static final byte[] HEADER = { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1 };

	public byte[] provideHeaderIdBytes() {
		return HEADER;
	}

}
