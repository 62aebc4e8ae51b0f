// Stand-in for EGIZ Strafregister's at.gv.egiz.strafregister.config.SRBConfiguration: the configuration of one
// kind of criminal-record certificate (a properties file), named by the system property srb.configuration.
package at.gv.egiz.strafregister.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SRBConfiguration {

	private static Properties properties_ = new Properties();

	/** (Re)reads the file named by the system property srb.configuration. */
	public static synchronized void updateSRBConfiguration() throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("srb.configuration"))) {
			properties.load(in);
		}
		properties_ = properties;
	}

	public static synchronized String getProperty(String name) {
		return properties_.getProperty(name);
	}
}
