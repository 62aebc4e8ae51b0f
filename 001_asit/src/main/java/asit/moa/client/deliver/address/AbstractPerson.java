/*
 * Turns a person's identifiers into a DOM element in the persondata namespace, and reads them back
 * from one. toElement creates the root from personName_ and appends one p:Identification per array
 * entry, each holding Value then Type. Only when useGerman_ is true does it then add one p:<Name>
 * child for each non-empty number field, in a fixed order. update fills those same number fields
 * from the first matching text under a given element and leaves identifications_ untouched.
 */
package asit.moa.client.deliver.address;

import asit.bescheid.BescheidElement;
import asit.bescheid.NotificationUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Adressat creates KompNatuerlichePerson and KompNichtNatuerlichePerson and holds them through
 * this type, so both extend it.
 */
public abstract class AbstractPerson implements BescheidElement {
    /**
     * A null array means toElement writes no p:Identification children; setIdentifications stores
     * the array reference as given.
     */
    protected Identification[] identifications_ = null;
    protected String firmenBuchNummer_ = null;
    protected String matrikelNummer_ = null;
	protected String sozialVersicherungsNummer_ = null;
	protected String stammzahl_ = null;
	protected String steuernummer_ = null;
	protected String vereinsnummer_ = null;
	protected String zmrZahl_ = null;
	/**
	 * Passed unchanged as the qualified name to createElementNS, so any prefix must already be
	 * part of the string; setElementName replaces it.
	 */
	protected String personName_ = "AbstractPerson";
    /**
     * Replaced on every toElement call, so it only ever refers to the element built most recently.
     */
    protected Element root_ = null;
    /**
     * Static, so every instance and subclass logs through the same logger.
     */
    protected static Log log_ = LogFactory.getLog (AbstractPerson.class.getName());   	
    /**
     * When false, toElement writes only the identifications and skips every number field; Adressat
     * overwrites this flag before each serialization.
     */
    protected boolean useGerman_ = true;
    
    public void setElementName (String name) {
        personName_ = name;
    }
    
    public void setUseGerman (boolean useGerman) {
        useGerman_ = useGerman;
    }
    
    /**
     * Builds a new element on every call and does not attach it; the caller appends the returned
     * root wherever it belongs in doc.
     */
    public Element toElement (Document doc) {
		root_ = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", personName_);
        // Entries must be non-null, because each one is dereferenced for its value and its type.
        if (identifications_ != null) {
	        for (int i = 0; i < identifications_.length; i ++) {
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
        
        // The number elements below exist only under German names, so they are written only in
        // German mode.
        if (useGerman_) {
        
    		// A field is omitted when NotificationUtils.isEmpty reports it empty, and the order of
    		// these lines fixes the order of the children.
    		if (!NotificationUtils.isEmpty(firmenBuchNummer_)) addStringElement(root_, doc, "Firmenbuchnummer", firmenBuchNummer_);
            if (!NotificationUtils.isEmpty(matrikelNummer_)) addStringElement(root_, doc, "Matrikelnummer", matrikelNummer_);
        	if (!NotificationUtils.isEmpty(sozialVersicherungsNummer_)) addStringElement(root_, doc, "Sozialversicherungsnummer", sozialVersicherungsNummer_);
        	if (!NotificationUtils.isEmpty(stammzahl_)) addStringElement(root_, doc, "Stammzahl", stammzahl_); 
        	if (!NotificationUtils.isEmpty(steuernummer_)) addStringElement(root_, doc, "Steuernummer", steuernummer_);
        	if (!NotificationUtils.isEmpty(vereinsnummer_)) addStringElement(root_, doc, "Vereinsnummer", vereinsnummer_);
        	if (!NotificationUtils.isEmpty(zmrZahl_)) addStringElement(root_, doc, "ZMRzahl", zmrZahl_);
        }
    
        return root_;
    }
    
	/**
	 * Static helper, also used by Adressat with other parents: addStringElement(root, doc,
	 * "Steuernummer", "123") appends <p:Steuernummer>123</p:Steuernummer> in the persondata
	 * namespace.
	 */
	public static void addStringElement (Element parent, Document doc, String element, String content) {
        Element e = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:" + element);
        e.appendChild(doc.createTextNode(content));	
        parent.appendChild(e);	    
	}    
    
    /**
     * Reads each number field from the element or its descendants and overwrites a field only when
     * a match is found, so a field missing from the XML keeps its previous value.
     */
    public void update (Element element) {
        log_.debug("Updating person:");
    
        try {
            // selectSingleNode returns the first text node in document order, so only that node's
            // text is kept when the element holds several. The p prefix is resolved against the
            // namespace declarations in scope at the given element.
            Node fbn = org.apache.xpath.XPathAPI.selectSingleNode(element, "descendant-or-self::p:Firmenbuchnummer/text()");
            if (fbn != null) {
                log_.debug("Found Firmenbuchnummer node: " + fbn.getNodeValue());         
                firmenBuchNummer_ = fbn.getNodeValue();
            }
        
            Node mat = org.apache.xpath.XPathAPI.selectSingleNode(element, "descendant-or-self::p:Matrikelnummer/text()");
            if (mat != null) {
                log_.debug("Found Matrikelnummer node: " + mat.getNodeValue());         
                matrikelNummer_ = mat.getNodeValue();
            }
            Node soz = org.apache.xpath.XPathAPI.selectSingleNode(element, "descendant-or-self::p:Sozialversicherungsnummer/text()");
            if (soz != null) {
                log_.debug("Found Sozialversicherungsnummer node: " + soz.getNodeValue());         
                sozialVersicherungsNummer_ = soz.getNodeValue();
            }
            Node stamm = org.apache.xpath.XPathAPI.selectSingleNode(element, "descendant-or-self::p:Stammzahl/text()");
            if (stamm != null) {
                log_.debug("Found Stammzahl node: " + stamm.getNodeValue());         
                stammzahl_ = stamm.getNodeValue();
            }
            Node steuernummer = org.apache.xpath.XPathAPI.selectSingleNode(element, "descendant-or-self::p:Steuernummer/text()");
            if (steuernummer != null) {
                log_.debug("Found Steuernummer node: " + steuernummer.getNodeValue());         
                steuernummer_ = steuernummer.getNodeValue();
            }
            Node vereinsnummer = org.apache.xpath.XPathAPI.selectSingleNode(element, "descendant-or-self::p:Vereinsnummer/text()");                        
            if (vereinsnummer != null) {
                log_.debug("Found Vereinsnummer node: " + vereinsnummer.getNodeValue());         
                vereinsnummer_ = vereinsnummer.getNodeValue();
            }
            Node zmrzahl = org.apache.xpath.XPathAPI.selectSingleNode(element, "descendant-or-self::p:ZMRzahl/text()");
            if (zmrzahl != null) {
                log_.debug("Found ZMRZahl node: " + zmrzahl.getNodeValue());         
                zmrZahl_ = zmrzahl.getNodeValue();
            }
        } catch (javax.xml.transform.TransformerException e) {
            log_.debug("Error while evaluating XPath expression: " + e.getMessage());
        }        
    }
    /**
	 * @return the sozialVersicherungsNummer
	 */
	public String getPSozialversicherungsnummer() {
		return sozialVersicherungsNummer_;
	}

	/**
	 * @param sozialVersicherungsNummer the sozialVersicherungsNummer to set
	 * "Sozialversicherungsklartext"
	 */
	public void setPSozialversicherungsnummer(String sozialVersicherungsNummer) {
		this.sozialVersicherungsNummer_ = sozialVersicherungsNummer;
	}

	/**
	 * @return the stammzahl
	 */
	public String getPStammzahl() {
		return stammzahl_;
	}

	/**
	 * @param stammzahl the stammzahl to set
	 * "Stammzahl oder Statistikkennzahl"
	 */
	public void setPStammzahl(String stammzahl) {
		this.stammzahl_ = stammzahl;
	}

	/**
	 * @return the steuernummer
	 */
	public String getPSteuernummer() {
		return steuernummer_;
	}

	/**
	 * @param steuernummer the steuernummer to set
	 * "Steuernummer"
	 */
	public void setPSteuernummer(String steuernummer) {
		this.steuernummer_ = steuernummer;
	}

	/**
	 * @return the vereinsnummer
	 */
	public String getPVereinsnummer() {
		return vereinsnummer_;
	}

	/**
	 * @param vereinsnummer the vereinsnummer to set
	 * "ZVR - Zahl"
	 */
	public void setPVereinsnummer(String vereinsnummer) {
		this.vereinsnummer_ = vereinsnummer;
	}

	/**
	 * @return the zmrZahl
	 */
	public String getPZMRZahl() {
		return zmrZahl_;
	}

	/**
	 * @param zmrZahl the zmrZahl to set
	 * "ZMR - Zahl"
	 */
	public void setPZMRZahl(String zmrZahl) {
		this.zmrZahl_ = zmrZahl;
	}

	/**
	 * @return Returns the firmenBuchNummer.
	 */
	public String getPFirmenbuchnummer() {
		return firmenBuchNummer_;
	}

	/**
	 * @param firmenBuchNummer The firmenBuchNummer to set.
	 * "Firmenbuchnummer"
	 */
	public void setPFirmenbuchnummer(String firmenBuchNummer) {
		this.firmenBuchNummer_ = firmenBuchNummer;
	}

	/**
	 * @return Returns the matrikelNummer.
	 */
	public String getPMatrikelnummer() {
		return matrikelNummer_;
	}

	/**
	 * @param matrikelNummer The matrikelNummer to set.
	 * "Matrikelnummer"
	 */
	public void setPMatrikelnummer(String matrikelNummer) {
		this.matrikelNummer_ = matrikelNummer;
	}

    /**
     * Returns the stored array itself, so changes made to it show up in the next toElement output.
     */
    public Identification[] getIdentifications (){
        return identifications_;
    }
    /**
     * @param personIdentification The identifications_ to set.
     * The Identification, wenn vorhanden, kann z.B. "ZMRZahl"/"LQMaturanummer" oder
     * "ERnB"/"LQPersonenkennzeichen" oder "ZMRZahl"/"LQMatrikelnummer" oder
     * "Stammzahl"/"LQStammzahl" oder "Stammzahl"/"LQStatistikkennzahl" oder ...
     * enthalten. Eine gängige Bezeichnung der Person kann über den Wert "ErsatzBezeichnung"/"LQ<Bezeichnung>"
     * angegeben werden.
     */
    public void setIdentifications (Identification[] personIdentification) {
        this.identifications_ = personIdentification;
    }  
    
}
