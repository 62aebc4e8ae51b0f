/*
 * Models the addressee of a notification, and either writes it as one element in the
 * notificationdata namespace or fills itself from one. toElement nests the person or, when there
 * is none, the corporate body, then the postal address, then the optional internet address and
 * telephone number. Before asking each child for its element, it pushes its own useGerman_ flag
 * into that child. update searches the given element by XPath and replaces the person, the address
 * and the contact fields with fresh values from any matches. Earlier values remain where nothing
 * matches.
 */
package asit.moa.client.deliver.address;

import asit.bescheid.BescheidElement;
import asit.bescheid.EckData;
import asit.bescheid.NotificationUtils;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Adressat implements BescheidElement, EckData, Serializable {
	protected Identification []identifcations_ = null;    
    /**
     * setPerson and setCorporateBody each clear the other field, so through those setters at most
     * one of the two is set.
     */
    protected AbstractPerson person_ = null;
    protected KompNichtNatuerlichePerson corporateBody_ = null;
    protected KompPostalAddress address_ = null;
	protected String internetAdress_ = null;
	protected String telefonnummer_ = null;
    protected static Log log_ = LogFactory.getLog (Adressat.class.getName()); 
    /**
     * Used as the qualified name of the root in the notificationdata namespace; setElementName
     * replaces it, and any prefix must be part of the string.
     */
    protected String elementName_ = "b:Adressat";
    protected boolean useGerman_ = true;
    /**
     * Filled by update from b:Feldname and exposed through getEFeldName.
     */
    protected String feldName_ = null;
    
    public Adressat () {
    }
    
    public Adressat (boolean useGerman) {
        this.useGerman_ = useGerman;
    }
    
    public boolean getUseGerman () {
        return useGerman_;
    }
    
    /**
     * Applied to the existing person and address at once; the corporate body receives the flag
     * only when toElement runs.
     */
    public void setUseGerman (boolean useGerman) {
        useGerman_ = useGerman;
        
        if (person_ != null) person_.setUseGerman(useGerman);
        if (address_ != null) address_.setUseGerman(useGerman);
    }

    public String getEFeldName() {
        return feldName_;
    }

    public void setEFeldName(String feldName) {
        this.feldName_ = feldName;
    }

    /**
     * Derived from toString, so setEDescription has no effect on what this returns.
     */
    public String getEDescription() {
        return this.toString();
    }

    public void setEDescription(String description) {
    }
    
	/**
	 * Always returns "TypPerson", and setType ignores its argument.
	 */
	public String getType (){
		return "TypPerson";
	}

	public void setType (String person){
	}
    
    public void setElementName (String name) {
        elementName_ = name;
    }
    
    public String getElementName () {
        return elementName_;
    }
    
    public KompPostalAddress getPostAddress (){
        return address_;
    }
    /**
     * @param address The address to set.
     */
    public void setPostAddress (KompPostalAddress address) {
        this.address_ = address;
    }
    
    public void setPerson (AbstractPerson person) {
        log_.debug("\n\n\nUPDATING PERSON (removing CorporateBody)\n\n\n");
        this.person_ = person;
        this.corporateBody_ = null;
    }
    
    public void setCorporateBody (KompNichtNatuerlichePerson nonNaturalPerson) {
        log_.debug("\n\n\nUPDATING CORPORATE BODY (removing Person)\n\n\n");
        this.corporateBody_ = nonNaturalPerson;
        this.person_ = null;
    }
    
    public KompNichtNatuerlichePerson getCorporateBody () {
    	return corporateBody_;
    }
    
    public AbstractPerson getPerson (){
        return person_;
    }    

    /**
     * If both person_ and corporateBody_ are set, only the person is written. Children are reset
     * to this object's language before they serialize, so their own flags are overridden.
     */
    public Element toElement (Document doc) {
		Element	adressat = doc.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#", elementName_);
        
        if (person_ != null) {
            person_.setUseGerman(useGerman_);
		    adressat.appendChild(person_.toElement(doc));
        } else if (corporateBody_ != null) {
            corporateBody_.setUseGerman(useGerman_);
            adressat.appendChild(corporateBody_.toElement(doc));
        }
        if (address_ != null) {
            address_.setUseGerman(useGerman_);
		    adressat.appendChild(address_.toElement(doc));
        }
        
		if (!NotificationUtils.isEmpty(internetAdress_)) {
            String inet = useGerman_?"InternetAdresse":"InternetAddress";
    		Element internetAdresse = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:" + inet);
            adressat.appendChild(internetAdresse);
            String adressElement = useGerman_?"Adresse":"Address";
            AbstractPerson.addStringElement(internetAdresse, doc, adressElement, internetAdress_);
		}
    
		// Nests three levels deep; in German mode "01 234" becomes
		// p:TelefonAdresse/p:Nummer/p:FormatierteNummer holding that text.
		if (!NotificationUtils.isEmpty(telefonnummer_)) {
            String tel = useGerman_?"TelefonAdresse":"TelephoneAddress";
			Element telefonadresse = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:" + tel );
			adressat.appendChild(telefonadresse);
            String number = useGerman_?"Nummer":"Number";
			Element nummer = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:" + number);
			telefonadresse.appendChild(nummer);
            String formatNumberElement = useGerman_?"FormatierteNummer":"FormattedNumber";
            AbstractPerson.addStringElement(nummer, doc, formatNumberElement, telefonnummer_);
		}        
        
        return adressat;
    }
    
    public void update (Element element) {
        log_.debug("Updating adressat: " + element.getTagName());
        try {
            // The b and p prefixes are resolved against the namespace declarations in scope at the
            // element passed in.
            Node feldname = org.apache.xpath.XPathAPI.selectSingleNode(element, "descendant-or-self::b:Feldname/text()");            
            if (feldname != null) {
                log_.debug("Found Feldname adresse node: " + feldname.getNodeValue());         
                feldName_ = feldname.getNodeValue();
            }
    
            Node knp = org.apache.xpath.XPathAPI.selectSingleNode(element, "descendant-or-self::p:KompakteNatuerlichePerson");
            if (knp != null) {
                log_.debug("Found kompakte natuerliche person");
                person_ = new KompNatuerlichePerson();
                person_.update((Element)knp);
            }
    
            // Checked after the natural person, so when both kinds appear this match replaces the
            // person_ set above.
            Node knnp = org.apache.xpath.XPathAPI.selectSingleNode(element, "descendant-or-self::p:KompakteNichtNatuerlichePerson");            
            if (knnp != null) {
                log_.debug("Found kompakte nicht natuerliche person");
                person_ = new KompNichtNatuerlichePerson();
                person_.update((Element)knnp);
            }                   

            // Builds a new address object rather than updating the old one, so the previous
            // address is dropped when a match is found.
            Node postadr = org.apache.xpath.XPathAPI.selectSingleNode(element, "descendant-or-self::p:KompaktePostAdresse");                        
            if (postadr != null) {
                log_.debug("Found kompakte postadresse");
                address_ = new KompPostalAddress();
                address_.update((Element)postadr);
            }                   
        
            // Only the German element names are matched, so contact data written in English mode
            // is not read back here.
            Node iaddress = org.apache.xpath.XPathAPI.selectSingleNode(element, "descendant-or-self::p:InternetAdresse/p:Adresse/text()");                        
            if (iaddress != null) {
                log_.debug("Found Internet adresse node: " + iaddress.getNodeValue());         
                internetAdress_ = iaddress.getNodeValue();
            }
        	
            Node tel = org.apache.xpath.XPathAPI.selectSingleNode(element, "descendant-or-self::p:TelefonAdresse/p:Nummer/p:FormatierteNummer/text()");                        
            if (tel != null) {
                log_.debug("Found telefonnummer node: " + tel.getNodeValue());         
                telefonnummer_ = tel.getNodeValue();
            }       
        } catch (javax.xml.transform.TransformerException e) {
            log_.debug("Error while evaluating XPath expression: " + e.getMessage());
        }
    }
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // For example, with a person and no address this gives the person's text followed by " - [
        // Keine Adressangaben ]".
        return getAPerson() + " - " + getAAddress();
    }

    /**
     * Ignores its value; the person text is always derived from person_.
     */
    public void setAPerson(String value) {
    }

    public String getAPerson() {
        return person_ != null ? person_.toString() : "[ Keine Personenangaben ]";
    }

    /**
     * Ignores its value; the address text is always derived from address_.
     */
    public void setAAddress(String value) {
    }

    public String getAAddress() {
        return address_ != null ? address_.toString() : "[ Keine Adressangaben ]";
    }
    /**
     * @return Returns the internetAdress.
     */
    public String getAInternetAdress() {
        return internetAdress_;
    }
    /**
     * @param internetAdress The internetAdress to set.
     */
    public void setAInternetAdress(String internetAdress) {
        this.internetAdress_ = internetAdress;
    }
    /**
     * @return Returns the telefonnummer.
     */
    public String getATelefonnummer() {
        return telefonnummer_;
    }
    /**
     * @param telefonnummer The telefonnummer to set.
     */
    public void setATelefonnummer(String telefonnummer) {
        this.telefonnummer_ = telefonnummer;
    }
}
