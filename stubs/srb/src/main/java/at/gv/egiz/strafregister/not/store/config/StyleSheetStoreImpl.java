// Stand-in for EGIZ Strafregister's at.gv.egiz.strafregister.not.store.config.StyleSheetStoreImpl: the style
// sheets of a directory, version sv of style sheet ID for template version tv in the file ID-sv-tv.xsl.
package at.gv.egiz.strafregister.not.store.config;

import asit.not.NotificationException;
import asit.not.config.storage.StoreConfiguration;
import asit.not.config.storage.StyleSheetStore;
import asit.not.store.data.StyleSheetHistory;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StyleSheetStoreImpl implements StyleSheetStore {

	private final File directory_;

	/** The store configuration is not needed to find the files. */
	public StyleSheetStoreImpl(String directory, StoreConfiguration storeConfiguration) {
		directory_ = new File(directory);
	}

	public StyleSheetHistory getHistory(String id, int styleSheetVersion, int templateVersion) throws NotificationException {
		File file = new File(directory_, id + "-" + styleSheetVersion + "-" + templateVersion + ".xsl");
		if (!file.isFile()) {
			throw new NotificationException("Version " + styleSheetVersion + " of style sheet " + id
					+ " for template version " + templateVersion + " unknown");
		}
		return new StyleSheetHistory(file);
	}

	/** @return the highest version of the style sheet (for the highest template version, if several) */
	public StyleSheetHistory getLatestHistory(String id) throws NotificationException {
		Pattern versions = Pattern.compile(Pattern.quote(id) + "-(\\d+)-(\\d+)\\.xsl");
		String[] names = directory_.list();
		long latest = -1;
		File file = null;
		for (int i = 0; names != null && i < names.length; i++) {
			Matcher name = versions.matcher(names[i]);
			long version = name.matches() ? Long.parseLong(name.group(1)) << 32 | Long.parseLong(name.group(2)) : -1;
			if (version > latest) {
				latest = version;
				file = new File(directory_, names[i]);
			}
		}
		if (file == null) {
			throw new NotificationException("No version of style sheet " + id);
		}
		return new StyleSheetHistory(file);
	}
}
