// Stand-in for the notification library's asit.not.template.wysiwyg.WYSIWYGEditor: fills the fields of a
// template from the parameters of a request.
package asit.not.template.wysiwyg;

import asit.not.NotificationException;
import asit.not.config.storage.StoreConfiguration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public class WYSIWYGEditor {

	/** ${name}: the field name in the text of a template. */
	private static final Pattern FIELD = Pattern.compile("\\$\\{(\\w+)\\}");

	protected StoreConfiguration storeConfiguration_ = null;

	public void setStoreConfiguration(StoreConfiguration storeConfiguration) {
		storeConfiguration_ = storeConfiguration;
	}

	/**
	 * @return the template of that id, each ${name} in its text replaced by the request parameter name (by
	 *         nothing if the request has none)
	 */
	public WYSIWYGTemplate updateTemplate(String id, HttpServletRequest request) throws NotificationException {
		Document document = (Document) storeConfiguration_.getTemplateStore().getTemplate(id).getDocument().cloneNode(true);
		TreeWalker texts = ((DocumentTraversal) document).createTreeWalker(document, NodeFilter.SHOW_TEXT, null, true);
		for (Node text = texts.nextNode(); text != null; text = texts.nextNode()) {
			Matcher field = FIELD.matcher(text.getNodeValue());
			StringBuffer value = new StringBuffer();
			while (field.find()) {
				String parameter = request.getParameter(field.group(1));
				field.appendReplacement(value, Matcher.quoteReplacement(parameter == null ? "" : parameter));
			}
			text.setNodeValue(field.appendTail(value).toString());
		}
		return new WYSIWYGTemplate(document);
	}
}
