package asit.state;

import javax.servlet.http.HttpServletRequest;

/**
 * Title and message of an outcome shown by a page, handed on as request
 * attributes &lt;KIND&gt;_TITLE and &lt;KIND&gt;_MESSAGE.
 */
public abstract class State {

	protected String kind_;
	protected String title_;
	protected String message_;

	protected State(String kind, String title, String message) {
		kind_ = kind;
		title_ = title;
		message_ = message;
	}

	public void updateRequest(HttpServletRequest request) {
		request.setAttribute(kind_ + "_TITLE", title_);
		request.setAttribute(kind_ + "_MESSAGE", message_);
	}
}
