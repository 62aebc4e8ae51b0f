/*
 * Holds a text block's Frist and text, writes them as a b:Textblock DOM element, and reads them
 * back from one through XPath. toElement always writes b:Text, empty if no text is set, and writes
 * b:Frist only when it is non-empty. update overwrites only the fields whose nodes it finds.
 */
package asit.bescheid;

import asit.common.Utils;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TextBlock implements BescheidElement {
	protected String frist_ = null;
	protected String text_ = null;

	protected static Log log_ = LogFactory.getLog(TextBlock.class.getName());
	
	/**
	 * 
	 * @return Frist
	 */
	public String getTId() {
		return frist_;
	}

	/**
	 * 
	 * @param id
	 *            Frist
	 */
	public void setTId(String id) {
		frist_ = id;
	}

	/**
	 * 
	 * @return Text
	 */
	public String getTText() {
		return text_;
	}

	/**
	 * 
	 * @param text
	 *            Text
	 */
	public void setTText(String text) {
		text_ = text;
	}

	@Override
	public Element toElement(Document doc) {
		Element textblock = doc
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/notificationdata/20040510#",
						"b:Textblock");

		// The empty string is stored in the field itself, so after the first call getTText returns
		// "" instead of null.
		if (text_ == null) {
			text_ = "";
		}

		String formattedText = Utils.normalizeText(text_);

		Bescheid.addStringElement(textblock, doc, "b:Text", formattedText);

		// Frist is optional in the output, unlike Text.
		if (!NotificationUtils.isEmpty(frist_)) {
			Bescheid.addStringElement(textblock, doc, "b:Frist", frist_);
		}

		return textblock;
	}

	@Override
	public void update(Element element) {
		log_.debug("Updating text block:");

		try {
			Node frist = XPathAPI.selectSingleNode(element,
					"descendant-or-self::b:Frist/text()");
			// A missing node leaves the earlier value in place, so update merges into the current
			// state rather than resetting it.
			if (frist != null) {
				log_.debug("Found Frist node: " + frist.getNodeValue());
				frist_ = frist.getNodeValue();
			}

			Node wert = XPathAPI.selectSingleNode(element,
					"descendant-or-self::b:Text/text()");
			if (wert != null) {
				log_.debug("Found Wert node: " + wert.getNodeValue());
				text_ = wert.getNodeValue();
			}

		} catch (TransformerException e) {
			// Errors are only logged, and a Frist read before the failure keeps its new value.
			log_.debug("Error while evaluating XPath expression: "
					+ e.getMessage());
		}

	}
}
