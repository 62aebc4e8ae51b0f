/*
 * Holds one cost entry of a notification as three strings: amount, legal basis and free text.
 * toElement writes them into a namespaced b:Kosten element with b:Betrag, b:Rechtsgrundlage and
 * b:Text children. update reads the same children back from an element by XPath. A value built by
 * toElement can therefore be read back into these fields by update.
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

public class Kosten implements BescheidElement {
	
	/**
	 * Each field stays null until a setter or update fills it; toElement then replaces null with
	 * an empty string.
	 */
	protected String betrag_ = null;
	protected String rechtsgrundlage_ = null;
	protected String text_ = null;

	protected static Log log_ = LogFactory.getLog(Kosten.class.getName());
	
	public String getKBetrag() {
		return betrag_;
	}

	public void setKBetrag(String betrag) {
		betrag_ = betrag;
	}
	
	public String getKRechtsgrundlage() {
		return rechtsgrundlage_;
	}

	public void setKRechtsgrundlage(String rechtsgrundlage) {
		rechtsgrundlage_ = rechtsgrundlage;
	}

	public String getKText() {
		return text_;
	}

	public void setKText(String text) {
		text_ = text;
	}


	public Element toElement(Document doc) {
		Element kosten = doc.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#", "b:Kosten");

		// The empty string is written into the field itself, so after toElement the getter returns
		// "" instead of null.
		if (betrag_ == null) {
			betrag_ = "";
		}
		Element betrag = doc.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#", "b:Betrag");		
		// The currency attribute is always EUR, and the amount text is written as stored, without
		// normalizeText.
		betrag.setAttribute("Waehrung", "EUR");
		betrag.appendChild(doc.createTextNode(betrag_));
		kosten.appendChild(betrag);
		
		if (rechtsgrundlage_ == null) {
			rechtsgrundlage_ = "";
		}
		String formattedRechtsGrunldage = Utils.normalizeText(rechtsgrundlage_);
		Bescheid.addStringElement(kosten, doc, "b:Rechtsgrundlage", formattedRechtsGrunldage);
		
		if (text_ == null) {
			text_ = "";
		}
		String formattedText = Utils.normalizeText(text_);
		Bescheid.addStringElement(kosten, doc, "b:Text", formattedText);		
		return kosten;
	}

	public void update(Element element) {
		log_.debug("Updating person:");

		try {
		    // descendant-or-self matches the given element or any descendant; only the first match
		    // is read, and a missing node leaves the field unchanged.
		    Node betrag = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Betrag/text()");
		    if (betrag != null) {
		        log_.debug("Found Betrag node: " + betrag.getNodeValue());
		        betrag_ = betrag.getNodeValue();
		    }
		    Node rechtsgrundlage = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Rechtsgrundlage/text()");
		    if (rechtsgrundlage != null) {
		        log_.debug("Found Rechtsgrundlage node: " + rechtsgrundlage.getNodeValue());
		        rechtsgrundlage_ = rechtsgrundlage.getNodeValue();
		    }
		    Node text = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Text/text()");
		    if (text != null) {
		        log_.debug("Found Text node: " + text.getNodeValue());
		        text_ = text.getNodeValue();
		    }
		} catch (TransformerException e) {
			// The failure is only logged at debug level, and fields already read before the error
			// keep their new values.
			log_.debug("Error while evaluating XPath expression: " + e.getMessage());
		}
	}
}
