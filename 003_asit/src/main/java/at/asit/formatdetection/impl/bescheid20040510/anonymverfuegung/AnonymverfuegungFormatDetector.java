package at.asit.formatdetection.impl.bescheid20040510.anonymverfuegung;

import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;
import at.asit.formatdetection.impl.bescheid20040510.Bescheid20040510FormatDetector;

/**
 * Format detector for anonymous penal orders: notifications of 2004-05-10 whose procedure id names the
 * Anonymverfuegung.
 */
public class AnonymverfuegungFormatDetector extends SimpleXMLInstanceFormatDetector {

	public AnonymverfuegungFormatDetector() {
		super(Bescheid20040510FormatDetector.NAMESPACE_URI, new String[] { "Bescheid" },
				"contains(*[local-name()='VerfahrensID'], 'Anonymverfuegung')");
	}

}
