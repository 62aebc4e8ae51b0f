package at.asit.formatdetection.impl;

import at.asit.formatdetection.AbstractFormatDetector;

/**
 * Format detector for data of unknown format: accepts every candidate, which is never taken as signed.
 */
public class UnknownFormatDetector extends AbstractFormatDetector {

	public boolean accept(Object candidate) {
		return true;
	}

}
