// Stand-in for PDF-AS 3's at.knowcenter.wag.deprecated.egov.egiz.cfg.SettingsReader: remembers the PDF-AS
// resource directory the settings are read from.
package at.knowcenter.wag.deprecated.egov.egiz.cfg;

public class SettingsReader {

	private static String resourcesPath;

	public static void initializeForWeb(String resourcesPath) {
		SettingsReader.resourcesPath = resourcesPath;
	}

}
