// Stand-in for the notification library's asit.not.config.storage.StoreConfiguration: where the stores of
// templates, style sheets and authorities are.
package asit.not.config.storage;

import asit.not.NotificationException;

public interface StoreConfiguration {

	TemplateStore getTemplateStore() throws NotificationException;
}
