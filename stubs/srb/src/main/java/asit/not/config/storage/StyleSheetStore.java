// Stand-in for the notification library's asit.not.config.storage.StyleSheetStore: the versions (histories)
// of each style sheet.
package asit.not.config.storage;

import asit.not.NotificationException;
import asit.not.store.data.StyleSheetHistory;

public interface StyleSheetStore {

	/**
	 * @return the version styleSheetVersion of the style sheet, as made for version templateVersion of its template
	 * @throws NotificationException if the store does not hold it
	 */
	StyleSheetHistory getHistory(String id, int styleSheetVersion, int templateVersion) throws NotificationException;

	/** @return the newest version of the style sheet */
	StyleSheetHistory getLatestHistory(String id) throws NotificationException;
}
