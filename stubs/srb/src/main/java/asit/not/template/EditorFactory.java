// Stand-in for the notification library's asit.not.template.EditorFactory: hands out the template editor of
// a kind; the only kind is "wysiwyg".
package asit.not.template;

import asit.not.NotificationException;
import asit.not.template.wysiwyg.WYSIWYGEditor;

public class EditorFactory {

	private static final EditorFactory instance_ = new EditorFactory();

	public static EditorFactory getInstance() {
		return instance_;
	}

	public Object getEditor(String kind) throws NotificationException {
		if ("wysiwyg".equals(kind)) {
			return new WYSIWYGEditor();
		}
		throw new NotificationException("Unknown editor: " + kind);
	}
}
