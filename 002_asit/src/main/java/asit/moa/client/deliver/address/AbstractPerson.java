/*
 * Converts a person's identifiers to and from XML in the persondata namespace. The identifiers are
 * an Identification array and seven separate strings, which subclasses and the setters fill.
 * toElement writes them out as a new root element, and update reads the seven strings back from an
 * existing element by XPath. The Identification array is written but never read back. root_ is
 * replaced on each call to toElement.
 */
package asit.moa.client.deliver.address;

import asit.bescheid.BescheidElement;
import asit.bescheid.NotificationUtils;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class AbstractPerson implements BescheidElement{

	protected Identification[] identifications_ = null;
	
	protected String firmenBuchNummer_ = null;
	protected String matrikelNummer_ = null;
	protected String sozialVersicherungsNummer_ = null;
	
	protected String stammzahl_ = null;
	protected String steuernummer_ = null;
	protected String vereinsnummer_ = null;
	protected String zmrZahl_ = null;
	
	/**
	 * toElement uses this as the qualified name of the root element exactly as given, so any
	 * prefix must be part of the name passed to setElementName.
	 */
	protected String elementName_ = "AbstractPerson";
	
	/**
	 * Holds the element built by the most recent toElement call; update neither reads nor sets it.
	 */
	protected Element root_ = null;
	protected static Log log_ = LogFactory.getLog(AbstractPerson.class.getName());
	
	/**
	 * When false, toElement writes only the Identification entries and none of the seven named
	 * numbers.
	 */
	protected boolean useGerman_ = true;
	
	public void setElementName(String name)
	{
		elementName_ = name;	
	}

	public void setUseGerman(boolean useGerman)
	{
		useGerman_ = useGerman;
	}
	
	
	@Override
	public Element toElement(Document doc) {
		
		// Every element in this class is created with this same namespace URI, so changing it
		// means changing all of those calls.
		root_ = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", elementName_);
		
		if (identifications_ != null)
		{
			// Entries are written in array order. For example, two Identification objects give two
			// p:Identification children, each holding p:Value and then p:Type.
			for (int i = 0;i < identifications_.length;i++)
			{
				Element id = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:Identification");
				root_.appendChild(id);
				
				Element value = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:Value");
				value.appendChild(doc.createTextNode(identifications_[i].getPValue()));
				id.appendChild(value);
					
				Element type = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:Type");
				type.appendChild(doc.createTextNode(identifications_[i].getPType()));
				id.appendChild(type);
			}
		}
		
		
		// Writes the named numbers after the Identification entries, always in this fixed order.
		// Each is skipped when NotificationUtils.isEmpty reports it empty.
		if (useGerman_)
		{
			if (!NotificationUtils.isEmpty(firmenBuchNummer_))
				addStringElement(root_, doc, "Firmenbuchnummer", firmenBuchNummer_);
			if (!NotificationUtils.isEmpty(matrikelNummer_))
				addStringElement(root_, doc, "Matrikelnummer", matrikelNummer_);
			if (!NotificationUtils.isEmpty(sozialVersicherungsNummer_))
				addStringElement(root_, doc, "Sozialversicherungsnummer", sozialVersicherungsNummer_);
			if (!NotificationUtils.isEmpty(stammzahl_))
				addStringElement(root_, doc, "Stammzahl", stammzahl_);
			if (!NotificationUtils.isEmpty(steuernummer_))
				addStringElement(root_, doc, "Steuernummer", steuernummer_);
			if (!NotificationUtils.isEmpty(vereinsnummer_))
				addStringElement(root_, doc, "Vereinsnummer", vereinsnummer_);
			if (!NotificationUtils.isEmpty(zmrZahl_))
				addStringElement(root_, doc, "ZMRzahl", zmrZahl_);
		}

		

		return root_;
	}

	/**
	 * Adds a child in the persondata namespace with the p prefix and text content. For example,
	 * ("Stammzahl", "123") appends <p:Stammzahl>123</p:Stammzahl> to parent.
	 */
	public static void addStringElement(Element parent, Document doc, String element, String content)
	{
		Element e =  doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:" + element);
		e.appendChild(doc.createTextNode(content));
		parent.appendChild(e);
	}
	
	
	/* (non-Javadoc)
	 * @see asit.bescheid.BescheidElement#update(org.w3c.dom.Element)
	 */
	@Override
	public void update(Element element) {
		log_.debug("Updating person:");
		// Each descendant-or-self expression matches either element itself or any descendant of
		// it, and the first match in document order wins. The two-argument XPathAPI call resolves
		// the p prefix from namespace declarations in scope at element. A number with no matching
		// node keeps its previous value, so update only overwrites fields and never clears them.
		try
		{
			//firmenbuchnummer:
			Node fbn = XPathAPI.selectSingleNode(element, "descendant-or-self::p:Firmenbuchnummer/text()");
			if (fbn != null)
			{
				log_.debug("Found Firmenbuchnummer node: " + fbn.getNodeValue());
				firmenBuchNummer_ = fbn.getNodeValue();
			}
			//matrikelnummer
			Node mat = XPathAPI.selectSingleNode(element, "descendant-or-self::p:Matrikelnummer/text()");
			if (mat != null)
			{
				log_.debug("Found Matrikelnummer node: " + mat.getNodeValue());
				matrikelNummer_ = mat.getNodeValue();
			}
			//sozialversicherungsnummer
			Node soz = XPathAPI.selectSingleNode(element, "descendant-or-self::p:Sozialversicherungsnummer/text()");
			if (soz != null)
			{
				log_.debug("Found Sozialversicherungsnummer node: " + soz.getNodeValue());
				sozialVersicherungsNummer_ = soz.getNodeValue();
			}
			//stammzahl
			Node stamm = XPathAPI.selectSingleNode(element, "descendant-or-self::p:Stammzahl/text()");
			if (stamm != null)
			{
				log_.debug("Found Stammzahl node: " + stamm.getNodeValue());
				stammzahl_ = stamm.getNodeValue();
			}
			//steuernummer
			Node steuernummer = XPathAPI.selectSingleNode(element, "descendant-or-self::p:Steuernummer/text()");
			if (steuernummer != null)
			{
				log_.debug("Found Steuernummer node: " + steuernummer.getNodeValue());
				steuernummer_ = steuernummer.getNodeValue();
			}
			//vereinsnummer
			Node vereinsnummer = XPathAPI.selectSingleNode(element, "descendant-or-self::p:Vereinsnummer/text()");
			if (vereinsnummer != null)
			{
				log_.debug("Found Vereinsnummer node: " + vereinsnummer.getNodeValue());
				vereinsnummer_ = vereinsnummer.getNodeValue();
			}
			//zmrzahl
			Node zmrzahl = XPathAPI.selectSingleNode(element, "descendant-or-self::p:ZMRzahl/text()");
			if (zmrzahl != null)
			{
				log_.debug("Found ZMRZahl node: " + zmrzahl.getNodeValue());
				zmrZahl_ = zmrzahl.getNodeValue();
			}
			
		}catch (TransformerException e)
		{
			// An XPath failure is only logged at debug level. Fields assigned before the failing
			// expression keep their new values, and the rest keep their old ones.
			log_.debug("Error while evaluating XPath expression: " + e.getMessage());
		}
		
	}






	public String getPSozialversicherungsnummer() {
		return sozialVersicherungsNummer_;
	}


	public void setPSozialversicherungsnummer(String sozialVersicherungsNummer) {
		sozialVersicherungsNummer_ = sozialVersicherungsNummer;
	}


	public String getPStammzahl() {
		return stammzahl_;
	}


	public void setPStammzahl(String stammzahl) {
		stammzahl_ = stammzahl;
	}


	public String getPSteuernummer() {
		return steuernummer_;
	}


	public void setPSteuernummer(String steuernummer) {
		steuernummer_ = steuernummer;
	}


	public String getPVereinsnummer() {
		return vereinsnummer_;
	}


	public void setPVereinsnummer(String vereinsnummer) {
		vereinsnummer_ = vereinsnummer;
	}


	public String getPZMRZahl() {
		return zmrZahl_;
	}


	public void setPZMRZahl(String zmrZahl) {
		zmrZahl_ = zmrZahl;
	}

	public String getPFirmenbuchnummer() {
		return firmenBuchNummer_;
	}

	public void setPFirmenbuchnummer(String firmenBuchNummer) {
		this.firmenBuchNummer_ = firmenBuchNummer;
	}
	

	public String getPMatrikelnummer() {
		return matrikelNummer_;
	}
	public void setPMatrikelnummer(String matrikelNummer) {
		matrikelNummer_ = matrikelNummer;
	}


	/**
	 * Returns the stored array itself, so changes made to it by the caller show up in later
	 * toElement output.
	 */
	public Identification[] getIdentifications() {
		return identifications_;
	}


	public void setIdentifications(Identification[] identifications) {
		// A null array makes toElement skip the Identification entries entirely.
		this.identifications_ = identifications;
	}
}
