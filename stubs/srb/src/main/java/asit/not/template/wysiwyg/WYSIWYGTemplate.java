// Stand-in for the notification library's asit.not.template.wysiwyg.WYSIWYGTemplate: a template filled in by
// the editor, written as its notification (b:Bescheid).
package asit.not.template.wysiwyg;

import asit.not.person.Adressat;
import asit.not.template.DefaultTextElementFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WYSIWYGTemplate {

	private static final String NOTIFICATION_NS = "http://reference.e-government.gv.at/namespace/notificationdata/20040510#";

	protected final Document document_;
	protected String verfahrensID_ = null;
	protected Adressat adressat_ = null;
	protected DefaultTextElementFactory textElementFactory_ = null;

	public WYSIWYGTemplate(Document document) {
		document_ = document;
	}

	public void setVerfahrensID(String verfahrensID) {
		verfahrensID_ = verfahrensID;
	}

	public void setAdressat(Adressat adressat) {
		adressat_ = adressat;
	}

	public void setTextElementFactory(DefaultTextElementFactory textElementFactory) {
		textElementFactory_ = textElementFactory;
	}

	/**
	 * @return the b:Bescheid of the template in doc, its b:VerfahrensID and b:Adressat those set here
	 */
	public Element toElement(Document doc) {
		Element bescheid = (Element) doc.importNode(document_.getDocumentElement(), true);
		Node verfahrensID = bescheid.getElementsByTagNameNS(NOTIFICATION_NS, "VerfahrensID").item(0);
		if (verfahrensID != null && verfahrensID_ != null) {
			verfahrensID.setTextContent(verfahrensID_);
		}
		Node adressat = bescheid.getElementsByTagNameNS(NOTIFICATION_NS, "Adressat").item(0);
		if (adressat != null && adressat_ != null) {
			adressat.getParentNode().replaceChild(adressat_.toElement(doc), adressat);
		}
		return bescheid;
	}
}
