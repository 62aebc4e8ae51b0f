// Stand-in for PDF-AS 3's at.knowcenter.wag.deprecated.egov.egiz.cfg.SettingsReader: remembers the PDF-AS
// resource directory the settings are read from (cfg/pdf-as-3.properties there, written from the stand-in's
// defaults when missing).
package at.knowcenter.wag.deprecated.egov.egiz.cfg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

public class SettingsReader {

	private static String resourcesPath;

	public static void initializeForWeb(String resourcesPath) {
		SettingsReader.resourcesPath = resourcesPath;
	}

	public static Properties getSettings() throws IOException {
		File file = new File(resourcesPath, "cfg/pdf-as-3.properties");
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try (InputStream in = SettingsReader.class.getResourceAsStream("pdf-as-3.properties")) {
				Files.copy(in, file.toPath());
			}
		}
		Properties settings = new Properties();
		try (InputStream in = Files.newInputStream(file.toPath())) {
			settings.load(in);
		}
		return settings;
	}

}
