package at.asit.formatdetection.impl.bescheid20020605.meldebestaetigung;

import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;
import at.asit.formatdetection.impl.bescheid20020605.Bescheid20020605FormatDetector;

/**
 * Format detector for residence registration confirmations: notifications of 2002-06-05 whose procedure
 * id names the Meldebestaetigung.
 */
public class MeldebestaetigungFormatDetector extends SimpleXMLInstanceFormatDetector {

	public MeldebestaetigungFormatDetector() {
		super(Bescheid20020605FormatDetector.NAMESPACE_URI, new String[] { "Bescheid" },
				"contains(*[local-name()='VerfahrensID'], 'Meldebestaetigung')");
	}

}
