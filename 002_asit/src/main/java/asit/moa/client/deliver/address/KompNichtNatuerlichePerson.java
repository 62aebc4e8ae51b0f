/*
 * Models a non-natural person with a full name, legal form, administrative unit and a list of type
 * strings, and converts it to and from a DOM element. toElement appends its children to root_
 * after the base class call and picks German or English element names by useGerman_. update reads
 * German-named elements by XPath and keeps any field that has no match.
 */
package asit.moa.client.deliver.address;

import asit.bescheid.NotificationUtils;

import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KompNichtNatuerlichePerson extends AbstractPerson {

	/**
	 * Types are collected through addTyp and handed out as an array by getPTyp.
	 */
	protected Vector typ_ = new Vector();

	protected String vollerName_ = "";

	protected String rechtsForm_ = null;

	protected String verwaltungseinheit_ = null;	

	public KompNichtNatuerlichePerson()
	{
		super();
		elementName_ = "p:KompakteNichtNatuerlichePerson"; 
		useGerman_ = true;
	}

	@Override
	public void setUseGerman(boolean useGerman) {
		super.setUseGerman(useGerman);
		if (useGerman) {
			elementName_ = "p:KompakteNichtNatuerlichePerson"; 
		}
		else {
			elementName_ = "p:CorporateBody"; 
		}
		// Also assigns the flag after the base call, so useGerman_ always matches the argument
		// once this method returns.
		useGerman_ = useGerman;
	}
	
	public KompNichtNatuerlichePerson(boolean useGerman)
	{
		super();
		setUseGerman(useGerman);
	}
	
	/**
	 * @return Returns the rechtsForm_.
	 */
	public String getPRechtsform() {
		return rechtsForm_;
	}

	/**
	 * @param rechtsForm
	 *            The rechtsForm_ to set.
	 */
	public void setPRechtsform(String rechtsForm) {
		this.rechtsForm_ = rechtsForm;
	}

	public void addTyp(String typ) {
		typ_.addElement(typ);
	}

	/**
	 * @return Returns the typ_.
	 */
	public String[] getPTyp() {
		// Copies into a fresh array, so callers cannot change typ_ through the result.
		String[] ret = new String[typ_.size()];
		typ_.copyInto(ret);

		return ret;
	}

	/**
	 * @return Returns the verwaltungseinheit_.
	 */
	public String getPVerwaltungseinheit() {
		return verwaltungseinheit_;
	}

	/**
	 * @param verwaltungseinheit
	 *            The verwaltungseinheit_ to set.
	 */
	public void setPVerwaltungseinheit(String verwaltungseinheit) {
		this.verwaltungseinheit_ = verwaltungseinheit;
	}

	/**
	 * @return Returns the vollerName_.
	 */
	public String getPVollerName() {
		return vollerName_;
	}

	/**
	 * @param vollerName
	 *            The vollerName_ to set.
	 */
	public void setPVollerName(String vollerName) {
		this.vollerName_ = vollerName;
	}

	@Override
	public String toString() {
		return vollerName_;
	}

	@Override
	public Element toElement(Document doc) {
		super.toElement(doc);
		// A null name is replaced by an empty string, so the full-name element is always written,
		// even for an unnamed body.
		if (vollerName_ == null) {
			vollerName_ = "";
		}

		// TODO: Handle Typ
		String vnElement = (useGerman_)?"VollerName":"FullName";
		addStringElement(root_, doc, vnElement, vollerName_);

		// The legal form is German-only, while the administrative unit is written in both
		// languages, as Verwaltungseinheit or Organization.
		if (!NotificationUtils.isEmpty(rechtsForm_) && useGerman_) {
			addStringElement(root_, doc, "Rechtsform", rechtsForm_);
		}
		if (!NotificationUtils.isEmpty(verwaltungseinheit_)) {
			String vwElement = (useGerman_)?"Verwaltungseinheit":"Organization";
			addStringElement(root_, doc, vwElement, verwaltungseinheit_);
		}
	
		return root_;
	}

	@Override
	public void update(Element element) {
		super.update(element);
		log_.debug("Updating kompakte nicht natuerliche person: " + element.getTagName());
		
	
		// Only German element names are searched, so FullName or Organization written in English
		// mode is not read back. Fields without a match keep their values, and a
		// TransformerException is only logged.
		try {
			Node vollername = XPathAPI.selectSingleNode(element,
					"descendant-or-self::p:VollerName/text()");
			if (vollername != null) {
				log_
						.debug("Found vollername node: "
								+ vollername.getNodeValue());
				vollerName_ = vollername.getNodeValue();
			}

			Node rechtsform = XPathAPI.selectSingleNode(element,
					"descendant-or-self::p:Rechtsform/text()");
			if (rechtsform != null) {
				log_.debug("Found rechtsform node: " + rechtsform.getNodeValue());
				rechtsForm_ = rechtsform.getNodeValue();
			}

			Node verwaltungseinheit = XPathAPI.selectSingleNode(element,
					"descendant-or-self::p:Verwaltungseinheit/text()");
			if (verwaltungseinheit != null) {
				log_.debug("Found verwaltungseinheit node: "
						+ verwaltungseinheit.getNodeValue());
				verwaltungseinheit_ = verwaltungseinheit.getNodeValue();
			}
		} catch (TransformerException e) {
			log_.debug("Error while evaluating XPath expression: "
					+ e.getMessage());
		}
	 }
}
