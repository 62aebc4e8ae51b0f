package at.asit.formatdetection.impl;

import at.asit.formatdetection.AbstractFormatDetector;

/**
 * Format detector accepting every candidate (root of a detector tree); it hands the candidate on unchanged.
 */
public class AlwaysAcceptFormatDetector extends AbstractFormatDetector {

	public boolean accept(Object candidate) {
		return candidate != null;
	}

}
