// Stand-in for the notification library's asit.not.config.storage.TemplateStore: the templates by id.
package asit.not.config.storage;

import asit.not.NotificationException;
import asit.not.store.data.Template;

public interface TemplateStore {

	/** @throws NotificationException if there is no template of that id */
	Template getTemplate(String id) throws NotificationException;
}
