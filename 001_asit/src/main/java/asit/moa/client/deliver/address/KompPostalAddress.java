/*
 * Holds a compact postal address as plain strings and converts it three ways: into a one-line
 * display text, into a DOM element in the person-data namespace, and back from such an element.
 * update fills the fields from German-named elements found anywhere under a given element.
 * toElement writes the fields out with German or English tag names, depending on useGerman_.
 * toString and getEDescription render the fields for display. getPStaaten supplies the country
 * choices as "code - name" strings, the same shape update stores for nationality. toElement
 * replaces null fields with empty strings in place, so calling it changes what the getters return
 * afterwards.
 */
package asit.moa.client.deliver.address;

import asit.bescheid.EckData;
import asit.bescheid.NotificationUtils;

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
     * Nationality is kept as one combined string. update builds it as "code - name", and toElement
     * derives code and name from it through KompNatuerlichePerson, so both sides depend on that
     * shape.
     */
    protected String staatsangehoerigkeit_ = null;
    protected String postleitzahl_ = null;
    protected String gemeinde_ = null;
    protected String strassenname_ = null;
    protected String orientierungsnummer_ = null;
    protected String gebaeude_ = null;
    protected String nutzungseinheitsnummer_ = null;
    /**
     * Set by update from the first b:Feldname text found under the element, or directly through
     * setEFeldName.
     */
    protected String feldName_ = null;
    /**
     * Used only by toElement to choose the tag vocabulary: true gives German names such as
     * Postleitzahl, false gives English ones such as PostalCode and omits the country name. update
     * always searches German names, whatever this flag says.
     */
    protected boolean useGerman_ = true;
    protected static Log log_ = LogFactory.getLog(KompPostalAddress.class);
    
     /**
      * The description is always computed from the fields by getEDescription, so a value passed
      * here is discarded.
      */
     public void setEDescription(String descriptionE){
         //do nothing
     }
     public void setUseGerman(boolean use){
         this.useGerman_ = use;
     }
     
    /**
     * Builds the display line in a fixed order: street part, postal code, municipality,
     * nationality, skipping each part that is empty. For example, with no street, postal code 1010
     * and municipality Wien, the result is "1010 Wien".
     */
    public String toString() {
        String ret = "";

        // House number, building and door number are nested, so each appears only if every part
        // before it is present; a door number is not shown when the building is empty.
        if (!NotificationUtils.isEmpty(strassenname_)) {
            ret += strassenname_;
            if (!NotificationUtils.isEmpty(orientierungsnummer_)) {
                ret += ", " + orientierungsnummer_;
                if (!NotificationUtils.isEmpty(gebaeude_)) {
                    ret += ", " + gebaeude_;
                    if (!NotificationUtils.isEmpty(nutzungseinheitsnummer_)) {
                        ret += ", " + nutzungseinheitsnummer_;
                    }
                }
            }
        }

        if (!NotificationUtils.isEmpty(postleitzahl_)) {
            if (!NotificationUtils.isEmpty(strassenname_)) {
                ret += " - ";
            }
            ret += postleitzahl_;
        }

        if (!NotificationUtils.isEmpty(gemeinde_)) {
            if (!NotificationUtils.isEmpty(strassenname_)
                    && !NotificationUtils.isEmpty(postleitzahl_)) {
                ret += " - ";
            }
            if (!NotificationUtils.isEmpty(postleitzahl_)) {
                ret += " ";
            }
            ret += gemeinde_;
        }

        // The "- kein -" placeholder that getPStaatsangehoerigkeit returns for an empty value is
        // excluded, so a nationality set to that placeholder is not shown in parentheses.
        if (!NotificationUtils.isEmpty(staatsangehoerigkeit_) && !"- kein -".equals(staatsangehoerigkeit_)) {
            ret += " (";
            ret += staatsangehoerigkeit_ + ")";
        }

        // This text is returned only when no street, postal code or municipality is present and
        // nationality is empty or the placeholder.
        if (ret.equals("")) {
            return "[ Keine Adressangaben ]";
        }

        return ret;
    }

    public String getPGebaeude() {
        return gebaeude_;
    }

    public void setPGebaeude(String gebaeude) {
        gebaeude_ = gebaeude;
    }

    public String getPGemeinde() {
        return gemeinde_;
    }

    public void setPGemeinde(String gemeinde) {
        gemeinde_ = gemeinde;
    }

    public String getPNutzungseinheitsnummer() {
        return nutzungseinheitsnummer_;
    }

    public void setPNutzungseinheitsnummer(String nutzungseinheitsnummer) {
        nutzungseinheitsnummer_ = nutzungseinheitsnummer;
    }

    public String getPOrientierungsnummer() {
        return orientierungsnummer_;
    }

    public void setPOrientierungsnummer(String orientierungsnummer) {
        orientierungsnummer_ = orientierungsnummer;
    }

    public String getPPostleitzahl() {
        return postleitzahl_;
    }

    public void setPPostleitzahl(String postleitzahl) {
        postleitzahl_ = postleitzahl;
    }

    /**
     * Maps a value that NotificationUtils.isEmpty reports as empty to the "- kein -" placeholder,
     * which toString in turn treats as no nationality.
     */
    public String getPStaatsangehoerigkeit() {
        if (NotificationUtils.isEmpty(staatsangehoerigkeit_)) {
            return "- kein -";
        } else {
            return staatsangehoerigkeit_;
        }
    }

    public void setPStaatsangehoerigkeit(String staatsangehoerigkeit) {
        staatsangehoerigkeit_ = staatsangehoerigkeit;
    }

    /**
     * Reads the country list resource through the class loader and pairs entry i of the code list
     * with entry i of the name list, giving "code - name" strings. The pairing relies on both
     * lists coming back in the same order, and the name list must have at least as many entries as
     * the code list, or it2.next() throws.
     */
    public Collection getPStaaten() {
        log_.debug("Get Staaten");
        Collection codes;
        Collection names;
        URL url = this.getClass().getResource("/WEB-INF/res/countries.txt");
        String countriesFile = null;
        try {
            // On a URISyntaxException the stack trace is printed, and countriesFile stays null
            // when it is handed to the NotificationUtils lookups.
            countriesFile = url.toURI().toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        log_.debug("File: " + countriesFile);
        codes = NotificationUtils.getLaenderCodes(countriesFile);
        names = NotificationUtils.getLaenderNamen(countriesFile);
        ArrayList ret = new ArrayList();
        Iterator it = codes.iterator();
        Iterator it2 = names.iterator();
        log_.debug("Iteriere...");
        while (it.hasNext()) {
            ret.add(it.next() + " - " + it2.next());
        }
        return ret;
    }

    public String getPStrassenname() {
        return strassenname_;
    }

    public void setPStrassenname(String strassenname) {
        strassenname_ = strassenname;
    }

    /**
     * The order of the appends fixes the child order: country code, country name, postal code,
     * municipality, then a nested delivery address with street, number, building and door number.
     * Postal code, municipality, street and number are always written, as empty text when unset;
     * country code, name, building and door number are written only when non-empty.
     */
    public Element toElement(Document doc) {
        String postElement = "KompaktePostAdresse";
        if (!this.useGerman_)
            postElement = "PostalAddress";
        Element kompost = doc
                .createElementNS(PersonConstants.PERSON_NS, "p:" + postElement);

        // Code and name both come from the single combined nationality field that update fills as
        // "code - name".
        String code = KompNatuerlichePerson
                .getCountryCode(this.staatsangehoerigkeit_);
        String name = KompNatuerlichePerson
                .getCountryName(this.staatsangehoerigkeit_);

        if (!NotificationUtils.isEmpty(code)) {
            String codeElement = "Staatscode";
            if (!this.useGerman_)
                codeElement = "CountryCode";
            AbstractPerson.addStringElement(kompost, doc, codeElement,
                    code);
        }
        if (!NotificationUtils.isEmpty(name)) {
            // The English vocabulary here has no country-name element, so the name is written only
            // in German mode.
            if (this.useGerman_) {
                AbstractPerson.addStringElement(kompost, doc, "Staatsname", name);
            }
        }
        // Assigning the field rather than a local makes the empty string persist after this call;
        // the same happens to gemeinde_, strassenname_ and orientierungsnummer_ below.
        if (postleitzahl_ == null) {
            postleitzahl_ = "";
        }
        String plzElement = "Postleitzahl";
        if (!this.useGerman_)
            plzElement = "PostalCode";
        AbstractPerson.addStringElement(kompost, doc, plzElement,
                postleitzahl_);
        if (gemeinde_ == null) {
            gemeinde_ = "";
        }
        
        String munElement = "Gemeinde";
        if (!this.useGerman_)
            munElement = "Municipality";
        AbstractPerson.addStringElement(kompost, doc, munElement,
                gemeinde_);
        String deliverElement = "Zustelladresse";
        if (!this.useGerman_)
            deliverElement = "DeliveryAddress";
        Element zustellAdresse = doc.createElementNS(
                PersonConstants.PERSON_NS, "p:" + deliverElement);
        // The delivery address is attached to kompost first, and the street, number, building and
        // door elements then go into it rather than into kompost.
        kompost.appendChild(zustellAdresse);
        if (strassenname_ == null) {
            strassenname_ = "";
        }
        String snElement = "Strassenname";
        if (!this.useGerman_)
            snElement = "StreetName";
        AbstractPerson.addStringElement(zustellAdresse, doc, snElement,
                strassenname_);
        if (orientierungsnummer_ == null) {
            orientierungsnummer_ = "";
        }
        String numElement = "Orientierungsnummer";
        if (!this.useGerman_)
            numElement ="BuildingNumber";
        AbstractPerson.addStringElement(zustellAdresse, doc, numElement,
                orientierungsnummer_);
        if (!NotificationUtils.isEmpty(gebaeude_)) {
            String gebElement = "Gebaeude";
            if (!this.useGerman_)
                gebElement = "Unit";
            
            AbstractPerson.addStringElement(zustellAdresse, doc, gebElement,
                    gebaeude_);
        }
        if (!NotificationUtils.isEmpty(nutzungseinheitsnummer_)) {
            String nutzElement = "Nutzungseinheitsnummer";
            if (!this.useGerman_)
                nutzElement = "DoorNumber";
            AbstractPerson.addStringElement(zustellAdresse, doc, nutzElement,
                    nutzungseinheitsnummer_);
        }

        return kompost;
    }

    /**
     * Each field is overwritten only when its node is found, so values missing from element keep
     * what was set before. Only German tag names are searched, so an element written by toElement
     * with useGerman_ false is not read back.
     */
    public void update(Element element) {
        Node feldname = null;

        log_.debug("Updating postaddresse: " + element.getTagName());

        try {
            // The b: and p: prefixes are resolved against the namespace declarations in scope at
            // element, because XPathAPI uses the context node for that. descendant-or-self returns
            // the first match in document order.
            feldname = XPathAPI.selectSingleNode(element,
                    "descendant-or-self::b:Feldname/text()");
            if (feldname != null) {
                log_.debug("Found Feldname node: " + feldname.getNodeValue());
                feldName_ = feldname.getNodeValue();
            }
            /*
             * descendant-or-self::* - Sucht im aktuellen Knoten sowie beliebig
             * tief darunter
             */
            Node staatscode = XPathAPI.selectSingleNode(element,
                    "descendant-or-self::p:Staatscode/text()");
            String staatsCodeValue = null;
            String staatsCodeName = null;
            if (staatscode != null) {
                log_.debug("Found Staatscode node: " + staatscode.getNodeValue());
                staatsCodeValue = staatscode.getNodeValue();
            }
            Node staatsname = XPathAPI.selectSingleNode(element,
                    "descendant-or-self::p:Staatsname/text()");
            if (staatsname != null) {
                log_.debug("Found Staatsname node: " + staatsname.getNodeValue());
                staatsCodeName = staatsname.getNodeValue();
            }
            // Nationality changes only when both parts are present: code AUT with name Oesterreich
            // gives "AUT - Oesterreich", while a code alone or a name alone leaves the old value.
            if (!NotificationUtils.isEmpty(staatsCodeValue)
                    && !NotificationUtils.isEmpty(staatsCodeName)) {
                staatsangehoerigkeit_ = staatsCodeValue + " - " + staatsCodeName;

            }
            Node plz = XPathAPI.selectSingleNode(element,
                    "descendant-or-self::p:Postleitzahl/text()");
            if (plz != null) {
                log_.debug("Found PLZ node: " + plz.getNodeValue());
                postleitzahl_ = plz.getNodeValue();
            }
            Node gemeinde = XPathAPI.selectSingleNode(element,
                    "descendant-or-self::p:Gemeinde/text()");
            if (gemeinde != null) {
                log_.debug("Found Gemeinde node: " + gemeinde.getNodeValue());
                gemeinde_ = gemeinde.getNodeValue();
            }
            Node strassenname = XPathAPI.selectSingleNode(element,
                    "descendant-or-self::p:Strassenname/text()");
            if (strassenname != null) {
                log_.debug("Found Strassenname node: "
                        + strassenname.getNodeValue());
                strassenname_ = strassenname.getNodeValue();
            }
            Node orientierungsnummer = XPathAPI.selectSingleNode(element,
                    "descendant-or-self::p:Orientierungsnummer/text()");
            if (orientierungsnummer != null) {
                log_.debug("Found Orientierungsnummer node: "
                        + orientierungsnummer.getNodeValue());
                orientierungsnummer_ = orientierungsnummer.getNodeValue();
            }
            Node gebaeude = XPathAPI.selectSingleNode(element,
                    "descendant-or-self::p:Gebaeude/text()");
            if (gebaeude != null) {
                log_.debug("Found Gebaeude node: " + gebaeude.getNodeValue());
                gebaeude_ = gebaeude.getNodeValue();
            }
            Node nutzungseinheitnummer = XPathAPI.selectSingleNode(element,
                    "descendant-or-self::p:Nutzungseinheitsnummer/text()");
            if (nutzungseinheitnummer != null) {
                log_.debug("Found Nutzungseinheitnummer node: "
                        + nutzungseinheitnummer.getNodeValue());
                nutzungseinheitsnummer_ = nutzungseinheitnummer.getNodeValue();
            }
        } catch (TransformerException e) {
            // The error is logged at debug level and not rethrown. Fields read before the failure
            // keep their new values, and the rest stay as they were.
            log_.debug("Error while evaluating XPath expression: "
                            + e.getMessage());
        }

    }

    /**
     * A fixed type tag; setType ignores its argument, so this value never changes.
     */
    public String getType() {
        return "TypAdresse";
    }

    public void setType(String type) {
        // do nothing
    }

    public String getEFeldName() {
        return feldName_;
    }

    public void setEFeldName(String feldName) {
        feldName_ = feldName;

    }

    /**
     * Delegates to toString, so the description always reflects the current fields, including "[
     * Keine Adressangaben ]" when nothing is set.
     */
    public String getEDescription() {
        return toString();
    }
}
