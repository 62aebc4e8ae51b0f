/*
 * Models the recipient of a notification and converts it to and from DOM XML. It holds either a
 * natural person or a corporate body, since each setter clears the other, plus an optional compact
 * postal address, internet address and telephone number. toElement writes these as children of one
 * element in the notificationdata namespace, pushing the language flag into each child first so
 * that German or English tag names are chosen. update reads them back through prefixed XPath
 * queries. The string getters build a readable summary, which toString and getEDescription return.
 */
package asit.moa.client.deliver.address;

import asit.bescheid.BescheidElement;
import asit.bescheid.EckData;
import asit.bescheid.NotificationUtils;

import java.io.Serializable;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Adressat implements BescheidElement, EckData, Serializable {

	protected Identification[] identifcations_ = null;
	protected AbstractPerson person_ = null;
	/**
	 * Only setCorporateBody assigns this; toElement prefers person_ if both were set, but the two
	 * setters keep at most one of them non-null.
	 */
	protected KompNichtNatuerlichePerson corporateBody_ = null;
	protected KompPostalAddress address_ = null;
	protected String internetAdress_ = null;
	protected String telefonnummer_ = null;

	protected static Log log_ = LogFactory.getLog(Adressat.class.getName());

	/**
	 * Qualified name, b: prefix included, of the root element toElement creates; setElementName
	 * lets a caller serialise the same data under another tag.
	 */
	protected String elementName_ = "b:Adressat";
	/**
	 * True selects German tag names, false English ones; it is applied to person, body and address
	 * again inside toElement, so a later change still affects output.
	 */
	protected boolean useGerman_ = true;
	protected String feldName_ = null;

	public Adressat() {}
	public Adressat(boolean useGerman)
	{
		useGerman_ = useGerman;
	}

	public boolean getUseGerman()
	{
		return useGerman_;
	}

	/**
	 * corporateBody_ is not updated here; toElement sets the flag on it at serialisation time
	 * instead.
	 */
	public void setUseGerman(boolean useGerman)
	{
		useGerman_ = useGerman;
		if (person_ != null)
			person_.setUseGerman(useGerman);
		if (address_ != null)
			address_.setUseGerman(useGerman);
	}

	@Override
	public String getEFeldName()
	{
		return feldName_;
	}

	@Override
	public void setEFeldName(String feldName)
	{
		feldName_ = feldName;
	}

	@Override
	public String getEDescription()
	{
		return toString();
	}

	/**
	 * The value is discarded; the description is always derived from toString.
	 */
	public void setEDescription(String string) {}

	@Override
	public String getType()
	{
		return "TypPerson";
	}

	/**
	 * The value is discarded; getType always returns the fixed "TypPerson".
	 */
	public void setType(String string) {}



	public void setElementName(String name)
	{
		elementName_ = name;
	}

	public String getElementName()
	{
		return elementName_;
	}


	public KompPostalAddress getPostAddress()
	{
		return address_;
	}

	public void setPostAddress(KompPostalAddress address)
	{
		address_ = address;
	}

	public void setPerson(AbstractPerson person)
	{
		log_.debug("\n\n\nUPDATING PERSON (removing CorporateBody)\n\n\n");
		person_ = person;
		corporateBody_ = null;
	}

	public void setCorporateBody(KompNichtNatuerlichePerson corporateBody)
	{
		log_.debug("\n\n\nUPDATING CORPORATE BODY (removing Person)\n\n\n");
		corporateBody_ = corporateBody;
		person_ = null;
	}


	public KompNichtNatuerlichePerson getCorporateBody()
	{
		return corporateBody_;
	}

	public AbstractPerson getPerson()
	{
		return person_;
	}

	@Override
	public Element toElement(Document doc)
	{
			Element adressat = doc.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#", elementName_);

			if (person_ != null)
			{
					person_.setUseGerman(useGerman_);
					adressat.appendChild(person_.toElement(doc));
			}
			else if (corporateBody_ != null)
			{
				corporateBody_.setUseGerman(useGerman_);
				adressat.appendChild(corporateBody_.toElement(doc));
			}

			if (address_ != null)
			{
				address_.setUseGerman(useGerman_);
				adressat.appendChild(address_.toElement(doc));
			}

			// The internet address is left out when NotificationUtils.isEmpty reports it empty;
			// otherwise, in German mode, it yields p:InternetAdresse containing p:Adresse with the
			// value as text.
			if (!NotificationUtils.isEmpty(internetAdress_))
			{
				String inet = (useGerman_) ? "InternetAdresse" : "InternetAddress";
				Element internetAdresse = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:" + inet);
				adressat.appendChild(internetAdresse);
				String adressElement = (useGerman_) ? "Adresse" : "Address";
				AbstractPerson.addStringElement(internetAdresse, doc, adressElement, internetAdress_);
				
			}
			// Builds three levels, p:TelefonAdresse/p:Nummer/p:FormatierteNummer, or
			// TelephoneAddress/Number/FormattedNumber in English mode, with the number as text of
			// the innermost element.
			if (!NotificationUtils.isEmpty(telefonnummer_))
			{
				String tel = (useGerman_) ? "TelefonAdresse" : "TelephoneAddress";
				Element telefonadresse = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:" + tel);
				adressat.appendChild(telefonadresse);
				String number = (useGerman_) ? "Nummer" : "Number";
				Element nummer = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:" + number);
				telefonadresse.appendChild(nummer);
				String formatNumberElement = (useGerman_) ? "FormatierteNummer" : "FormattedNumber";
				AbstractPerson.addStringElement(nummer, doc, formatNumberElement, telefonnummer_);
			}

			return adressat;
	}

	/* (non-Javadoc)
	 * @see asit.bescheid.BescheidElement#update(org.w3c.dom.Element)
	 */
	@Override
	public void update(Element element) {
		log_.debug("Updating adressat: "  + element.getTagName());

		// Each query takes the first match anywhere in the subtree, prefixes resolve against
		// namespace declarations in scope at element, and the paths use only German tag names. A
		// field is overwritten only when its node is found; otherwise it keeps its previous value.
		try
		{
			//update Feldname
			Node feldname = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Feldname/text()");
			if (feldname != null)
			{
				log_.debug("Found Feldname adresse node: " + feldname.getNodeValue());
				feldName_ = feldname.getNodeValue();
			}

			//update person
			Node knp = XPathAPI.selectSingleNode(element, "descendant-or-self::p:KompakteNatuerlichePerson");
			if (knp != null)
			{
				log_.debug("Found kompakte natuerliche person");
				person_ = new KompNatuerlichePerson();
				person_.update((Element)knp);
			}
			// This is read after the natural-person lookup, so if both are present the non-natural
			// person ends up in person_; update never changes corporateBody_.
			Node knnp = XPathAPI.selectSingleNode(element, "descendant-or-self::p:KompakteNichtNatuerlichePerson");
			if (knnp != null)
			{
				log_.debug("Found kompakte nicht natuerliche person");
				person_ = new KompNichtNatuerlichePerson();
				person_.update((Element)knnp);
			}

			//postaddr
			Node postadr = XPathAPI.selectSingleNode(element, "descendant-or-self::p:KompaktePostAdresse");
			if (postadr != null)
			{
				log_.debug("Found kompakte postadresse");
				address_ = new KompPostalAddress();
				address_.update((Element)postadr);
			}

			//internetadress
			Node iaddress = XPathAPI.selectSingleNode(element, "descendant-or-self::p:InternetAdresse/p:Adresse/text()");
			if (iaddress != null)
			{
				log_.debug("Found Internet adresse node: " + iaddress.getNodeValue());
				internetAdress_ = iaddress.getNodeValue();
			}

			//telnr
			Node tel = XPathAPI.selectSingleNode(element, "descendant-or-self::p:TelefonAdresse/p:Nummer/p:FormatierteNummer/text()");
			if (tel != null)
			{
				log_.debug("Found telefonnummer node: " + tel.getNodeValue());
				telefonnummer_ = tel.getNodeValue();
			}
		}catch (TransformerException e)
		{
			// The failure is only logged, and fields assigned before the failing query keep their
			// new values.
			log_.debug("Error while evaluating XPath expression: " + e.getMessage());
		}


	}

	@Override
	public String toString()
	{
		return getAPerson() + " - " + getAAddress();
	}

	/**
	 * Input is ignored; the value is always computed from person_ by getAPerson.
	 */
	public void setAPerson(String value)
	{
		return;
	}

	/**
	 * Falls back to a fixed German placeholder when no person is set, so toString never prints
	 * null for this part.
	 */
	public String getAPerson()
	{
		if (person_ != null)
		{
			return person_.toString();
		}
		else return "[ Keine Personenangaben ]";
	}

	/**
	 * Input is ignored; the value is always computed from address_ by getAAddress.
	 */
	public void setAAddress(String value)
	{
		return;
	}

	public String getAAddress()
	{
		if (address_ != null)
		{
			return address_.toString();
		}
		else return "[ Keine Adressangaben ]";
	}

	public String getAInternetAdress()
	{
		return internetAdress_;
	}

	public void setAInternetAdress(String internetAdress) {
		this.internetAdress_ = internetAdress;
	}

	public String getATelefonnummer() {
		return telefonnummer_;
	}

	public void setATelefonnummer(String telefonnummer) {
		this.telefonnummer_ = telefonnummer;
	}






}
