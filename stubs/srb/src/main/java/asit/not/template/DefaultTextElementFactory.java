// Stand-in for the notification library's asit.not.template.DefaultTextElementFactory: how the text of
// templates and persons is written; the mode is kept for them (1: as the notification is signed).
package asit.not.template;

public class DefaultTextElementFactory {

	private static final DefaultTextElementFactory instance_ = new DefaultTextElementFactory();

	protected int mode_ = 0;

	public static DefaultTextElementFactory getInstance() {
		return instance_;
	}

	public void setMode(int mode) {
		mode_ = mode;
	}
}
