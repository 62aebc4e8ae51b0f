package at.asit.formatdetection.impl.bescheid20040510.strafregisterbescheinigung;

import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;
import at.asit.formatdetection.impl.bescheid20040510.Bescheid20040510FormatDetector;

/**
 * Format detector for criminal record certificates in XML: notifications of 2004-05-10 whose procedure id
 * names the Strafregisterbescheinigung.
 */
public class StrafregisterbescheinigungFormatDetector extends SimpleXMLInstanceFormatDetector {

	public StrafregisterbescheinigungFormatDetector() {
		super(Bescheid20040510FormatDetector.NAMESPACE_URI, new String[] { "Bescheid" },
				"contains(*[local-name()='VerfahrensID'], 'Strafregisterbescheinigung')");
	}

}
