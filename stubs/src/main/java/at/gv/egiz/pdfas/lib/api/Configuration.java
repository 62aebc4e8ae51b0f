// Stand-in for PDF-AS 4's at.gv.egiz.pdfas.lib.api.Configuration: the settings of a PDF-AS configuration
// directory (its config.properties).
package at.gv.egiz.pdfas.lib.api;

import java.util.Properties;

public class Configuration {

	private final Properties properties;

	public Configuration(Properties properties) {
		this.properties = properties;
	}

	public String getValue(String key) {
		return properties.getProperty(key);
	}

}
