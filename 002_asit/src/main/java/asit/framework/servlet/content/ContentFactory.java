package asit.framework.servlet.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Supplies the content and titles of a page shown by a FrontEndServlet; its
 * texts and settings come from a message properties file.
 */
public abstract class ContentFactory {

	protected Properties messageProperties_ = new Properties();
	protected HttpServletRequest httpServletRequest_ = null;
	protected String contentDefaultEncoding_ = "UTF-8";
	/** Page to forward to instead of the servlet's dispatch page, or null. */
	protected String redirector_ = null;

	public ContentFactory(File messagePropertiesFile) throws IOException {
		InputStream in = new FileInputStream(messagePropertiesFile);
		try {
			messageProperties_.load(in);
		} finally {
			in.close();
		}
	}

	public String getPropertyValue(String key) {
		return messageProperties_.getProperty(key);
	}

	public void setHttpServletRequest(HttpServletRequest request) {
		httpServletRequest_ = request;
	}

	/**
	 * @return the response string of this content (getResponseString())
	 */
	public String setHttpServletResponse(HttpServletResponse response) {
		return getResponseString();
	}

	public String getRedirector() {
		return redirector_;
	}

	public abstract String getContent();

	public abstract String getPageTitle();

	public abstract String getDispatchTitle();

	public abstract String getContentTitle();

	public abstract String getResponseString();
}
