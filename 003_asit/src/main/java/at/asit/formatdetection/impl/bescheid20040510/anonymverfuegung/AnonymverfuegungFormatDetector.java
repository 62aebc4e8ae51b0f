package at.asit.formatdetection.impl.bescheid20040510.anonymverfuegung;

import at.asit.formatdetection.impl.bescheid20040510.Bescheid20040510FormatDetector;

/**
 * Format detector for anonymous penal orders: notifications of 2004-05-10 whose procedure id names the
 * Anonymverfuegung.
 */
public class AnonymverfuegungFormatDetector extends Bescheid20040510FormatDetector {

	public AnonymverfuegungFormatDetector() {
		super("contains(*[local-name()='VerfahrensID'], 'Anonymverfuegung')");
	}

}
