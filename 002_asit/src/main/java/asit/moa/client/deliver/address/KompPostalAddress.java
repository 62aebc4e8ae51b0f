/*
 * Holds a compact postal address (country, postal code, municipality, street, building number,
 * building, unit number) plus a field name, and converts it between three forms. update fills the
 * fields from a DOM element through XPath queries, toElement writes them out as a namespaced XML
 * element whose tag names are German or English depending on setUseGerman, and toString renders a
 * one-line text that getEDescription also returns. getPStaaten supplies the "code - name" choices
 * for the country from a countries resource file. The country is kept as one combined string that
 * toElement hands to KompNatuerlichePerson to obtain the code and the name.
 */
package asit.moa.client.deliver.address;

import asit.bescheid.EckData;
import asit.bescheid.NotificationUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KompPostalAddress implements EckData {

  /**
   * Country as one string; update stores it as "code - name", the same shape as the entries
   * getPStaaten returns.
   */
  protected String staatsangehoerigkeit_ = null;
  protected String postleitzahl_ = null;
  protected String gemeinde_ = null;
  protected String strassenname_ = null;
  protected String orientierungsnummer_ = null;
  protected String gebaeude_ = null;
  protected String nutzungseinheitsnummer_ = null;
  /**
   * Set from the b:Feldname text by update, or through setEFeldName.
   */
  protected String feldName_ = null;
  
  /**
   * Ignored, because the description is always derived from toString in getEDescription.
   */
  public void setEDescription(String description) {};  
  
  /**
   * Selects the German (default) or English element names in toElement; update is not affected.
   */
  protected boolean useGerman_ = true;
  public void setUseGerman(boolean useGerman) {
  	this.useGerman_ = useGerman;
  }
  protected static Log log_ = LogFactory.getLog(KompPostalAddress.class);
  
  /**
   * Street parts are chained, so each part is shown only if the one before it is set: with street
   * "Ring", no building number and building "2", the result is just "Ring". If nothing at all is
   * set, the placeholder text is returned instead of an empty string.
   */
  public String toString() {
    String ret = "";
	if ( !NotificationUtils.isEmpty(strassenname_)) {  
    ret += strassenname_;
		if (!NotificationUtils.isEmpty(this.orientierungsnummer_) )  {
			ret += ", " + orientierungsnummer_;
			if ( !NotificationUtils.isEmpty(this.gebaeude_) ) {
			  ret += ", " + gebaeude_;
				if ( !NotificationUtils.isEmpty(this.nutzungseinheitsnummer_) ) 
				  ret += ", " + nutzungseinheitsnummer_;
			}
		}
	}
	
	if ( !NotificationUtils.isEmpty(this.postleitzahl_) ) {
		if ( !NotificationUtils.isEmpty(this.strassenname_) )
			ret += " - ";
			// Runs whenever the postal code is set; only the " - " separator above depends on the
			// street.
			ret += postleitzahl_;
		}	

	 if ( !NotificationUtils.isEmpty(this.gemeinde_) ) {
			// Insert dash if strassenname and Postleitzahl is set
			if ( !NotificationUtils.isEmpty(this.strassenname_) && !NotificationUtils.isEmpty(this.postleitzahl_) )
				ret += " - ";
			// Insert space if Postleitzahl is set.
			if ( !NotificationUtils.isEmpty(this.postleitzahl_) )
				ret += " ";
			ret += gemeinde_;
		}
		
	  // "- kein -" is the placeholder getPStaatsangehoerigkeit returns for an empty country, so a
	  // value copied back from that getter is not shown as a country.
	  if ( !NotificationUtils.isEmpty(this.staatsangehoerigkeit_) && !"- kein -".equals(staatsangehoerigkeit_)) {
	    ret += " (";
			ret += this.staatsangehoerigkeit_ +")";
		}
		if (ret.equals("")) {return "[ Keine Adressangaben ]";
		}
	 return ret; 
  }
  public String getPGebaeude() {
		return gebaeude_;
	}

	public void setPGebaeude(String gebaeude) {
		this.gebaeude_ = gebaeude;
	}

	public String getPGemeinde() {
		return gemeinde_;
	}

	public void setPGemeinde(String gemeinde) {
		this.gemeinde_ = gemeinde;
	}

	public String getPNutzungseinheitsnummer() {
		return nutzungseinheitsnummer_;
	}

	public void setPNutzungseinheitsnummer(String nutzungseinheitsnummer) {
		this.nutzungseinheitsnummer_ = nutzungseinheitsnummer;
	}

	public String getPOrientierungsnummer() {
		return orientierungsnummer_;
	}

	public void setPOrientierungsnummer(String orientierungsnummer) {
		this.orientierungsnummer_ = orientierungsnummer;
	}

	public String getPPostleitzahl() {
		return postleitzahl_;
	}

	public void setPPostleitzahl(String postleitzahl) {
		this.postleitzahl_ = postleitzahl;
	}

	public String getPStaatsangehoerigkeit() {
	    // Never returns null or empty; an unset country reads as "- kein -".
	    return NotificationUtils.isEmpty(staatsangehoerigkeit_)?"- kein -":staatsangehoerigkeit_;
	}

	public void setPStaatsangehoerigkeit(String staatsangehoerigkeit) {
		this.staatsangehoerigkeit_ = staatsangehoerigkeit;
	}
	
	/**
	 * Codes and names are read separately from the same file and paired by position, so the names
	 * list must have at least as many entries as the codes list.
	 */
	public Collection getPStaaten() {
		log_.debug("Get Staaten");
		URL url = this.getClass().getResource("/WEB-INF/res/countries.txt");
		String s = null;
		try {
		  // On URISyntaxException the path stays null and is still passed to both readers below.
		  s = new File(url.toURI()).getPath();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	  log_.debug("File: " + s);
		Collection codes = NotificationUtils.getLaenderCodes(s);
		Collection names = NotificationUtils.getLaenderNamen(s);
		Collection ret = new ArrayList();
		Iterator it = codes.iterator();
		Iterator it2 = names.iterator();
		log_.debug("Iteriere...");
		// The loop is driven by the codes iterator only; the first code is joined with the first
		// name, and so on.
		while (it.hasNext()) {
  		 ret.add(it.next() +" - " + it2.next());
			}
		return ret;
	}

	public String getPStrassenname() {
		return strassenname_;
	}

	public void setPStrassenname(String strassenname) {
		this.strassenname_ = strassenname;
	}
	
  /**
   * Postal code, municipality, street and building number are always written, with an empty value
   * if unset. Building and unit number are written only when non-empty, and the country elements
   * only when a code or name is found. The four always-written fields are set from null to ""
   * here, so afterwards their getters return "" rather than null.
   */
  public Element toElement(Document doc) {
		String postElement = useGerman_ ? "KompaktePostAdresse" : "PostalAddress";
    // The namespace URI and the "p:" prefix are the same in both languages; only the local name
    // changes.
    Element kompost = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:"+postElement);
		String code = KompNatuerlichePerson.getCountryCode(this.staatsangehoerigkeit_);
    String name = KompNatuerlichePerson.getCountryName(this.staatsangehoerigkeit_);
    if ( !NotificationUtils.isEmpty(code) ) {
			String codeElement = useGerman_ ? "Staatscode" : "CountryCode";
      AbstractPerson.addStringElement(kompost, doc, codeElement, code);
		}
    // The country name has no English counterpart, so it is left out when useGerman_ is false.
    if ( !NotificationUtils.isEmpty(name) && useGerman_ )
      AbstractPerson.addStringElement(kompost, doc, "Staatsname", name);
    if ( postleitzahl_ == null )
      postleitzahl_ = "";
		String plzElement = useGerman_ ? "Postleitzahl" : "PostalCode";
    AbstractPerson.addStringElement(kompost, doc, plzElement, postleitzahl_);
    if ( gemeinde_ == null )
      gemeinde_ = "";
		String munElement = useGerman_ ? "Gemeinde" : "Municipality";
    AbstractPerson.addStringElement(kompost, doc, munElement, gemeinde_);
		String deliverElement = useGerman_ ? "Zustelladresse" : "DeliveryAddress";
    // Street, building number, building and unit number go inside this nested element, not
    // directly under the outer address element.
    Element zustellAdresse = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:"+deliverElement);
    kompost.appendChild(zustellAdresse);
    if ( strassenname_ == null )
      strassenname_ = "";
		String snElement = useGerman_ ? "Strassenname" : "StreetName";
    AbstractPerson.addStringElement(zustellAdresse, doc, snElement, this.strassenname_);
    if ( orientierungsnummer_ == null )
      orientierungsnummer_ = "";
		String numElement = useGerman_ ? "Orientierungsnummer" : "BuildingNumber";
    AbstractPerson.addStringElement(zustellAdresse, doc, numElement, orientierungsnummer_);
    if ( !NotificationUtils.isEmpty(gebaeude_) )
			{
				String gebElement = useGerman_ ? "Gebaeude" : "Unit";
        AbstractPerson.addStringElement(zustellAdresse, doc, gebElement, gebaeude_);
			}
    if ( !NotificationUtils.isEmpty(nutzungseinheitsnummer_) )
			{
				String nutzElement = useGerman_ ? "Nutzungseinheitsnummer" : "DoorNumber";
				AbstractPerson.addStringElement(zustellAdresse, doc, nutzElement, nutzungseinheitsnummer_);
			}
    return kompost;
  }

  /**
   * Only fields whose element has a text node are overwritten; missing elements keep their earlier
   * values, so repeated calls merge data. descendant-or-self takes the first match in document
   * order at any depth. Only the German element names are queried, and the p: and b: prefixes must
   * be resolvable from the element itself.
   */
  public void update(Element element) {
    log_.debug("Updating postaddresse: "+element.getTagName());
    try {
      Node feldname = XPathAPI.selectSingleNode(element,"descendant-or-self::b:Feldname/text()");
      if (feldname!=null) {
        log_.debug("Found Feldname node: "+feldname.getNodeValue());
        feldName_  =feldname.getNodeValue();
      } 
    
    String staatsCodeValue = null;
    Node staatscode = XPathAPI.selectSingleNode(element,"descendant-or-self::p:Staatscode/text()");
    if (staatscode!=null) {
      log_.debug("Found Staatscode node: "+staatscode.getNodeValue());
      staatsCodeValue = staatscode.getNodeValue();
    }
    String staatsCodeName = null;
    Node staatsname = XPathAPI.selectSingleNode(element,"descendant-or-self::p:Staatsname/text()");
    if (staatsname!=null) {
      log_.debug("Found Staatsname node: "+staatsname.getNodeValue());
      staatsCodeName = staatsname.getNodeValue();
    }
    // The country changes only when both code and name are present; a lone code or name is
    // ignored.
    if (!NotificationUtils.isEmpty(staatsCodeValue) && !NotificationUtils.isEmpty(staatsCodeName))
      staatsangehoerigkeit_ = staatsCodeValue + " - "+staatsCodeName;
    
    Node plz = XPathAPI.selectSingleNode(element,"descendant-or-self::p:Postleitzahl/text()");
    if (plz!=null) {
      log_.debug("Found PLZ node: "+plz.getNodeValue());
      postleitzahl_  =plz.getNodeValue();
    }

    Node gemeinde = XPathAPI.selectSingleNode(element,"descendant-or-self::p:Gemeinde/text()");
    if (gemeinde!=null) {
      log_.debug("Found Gemeinde node: "+gemeinde.getNodeValue());
      this.gemeinde_  =gemeinde.getNodeValue();
    }

    Node strassenname = XPathAPI.selectSingleNode(element,"descendant-or-self::p:Strassenname/text()");
    if (strassenname!=null) {
      log_.debug("Found Strassenname node: "+strassenname.getNodeValue());
      this.strassenname_  =strassenname.getNodeValue();
    }

    Node orientierungsnummer = XPathAPI.selectSingleNode(element,"descendant-or-self::p:Orientierungsnummer/text()");
    if (orientierungsnummer!=null) {
      log_.debug("Found Orientierungsnummer node: "+orientierungsnummer.getNodeValue());
      this.orientierungsnummer_  =orientierungsnummer.getNodeValue();
    }
    
    Node gebaeude = XPathAPI.selectSingleNode(element,"descendant-or-self::p:Gebaeude/text()");
    if (gebaeude!=null) {
      log_.debug("Found Gebaeude node: "+gebaeude.getNodeValue());
      this.gebaeude_  =gebaeude.getNodeValue();
    }

    Node nutzungseinheitnummer = XPathAPI.selectSingleNode(element,"descendant-or-self::p:Nutzungseinheitsnummer/text()");
    if (nutzungseinheitnummer!=null) {
      log_.debug("Found Nutzungseinheitnummer node: "+nutzungseinheitnummer.getNodeValue());
      this.nutzungseinheitsnummer_  = nutzungseinheitnummer.getNodeValue();
    }
    } catch (TransformerException e) {
      log_.debug("Error while evaluating XPath expression: "+e.getMessage());
    }
  }
  
  /**
   * A fixed value; setType below ignores its argument.
   */
  public String getType() {
    return "TypAdresse";
  }
  
  public void setType(String type) {
  }

  public String getEFeldName() {
    return this.feldName_;
  }
  public void setEFeldName(String feldName) {
    this.feldName_ = feldName;
  }
  public String getEDescription() {
    return toString();
  }
  
}
