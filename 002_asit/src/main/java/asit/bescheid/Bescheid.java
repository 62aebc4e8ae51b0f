/*
 * Holds the data of one notification decision and converts it to and from a b:Bescheid DOM
 * element. toElement writes the fields as child elements in a fixed order and fills in defaults
 * for some missing values. update reads the fields back with XPath queries on a given element.
 * Date fields are kept in the dd.MM.yyyy display form and are written to XML as yyyy-MM-dd. The
 * Rechtsmittelbelehrung is handled as markup text, not as plain text, in both directions.
 */
package asit.bescheid;

import asit.common.Utils;
import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.deliver.address.Behoerde;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Representation of the <b:Bescheid> Element.
 *
 */
public class Bescheid implements BescheidElement {

   protected String verfahrensID_ = null;
   protected String geschaeftszahl_ = null;
   protected String fremdzahl_ = null;
   /**
    * Defaults to the current day in display form, so a new object always has an approval date.
    * setBDatumgenehmigung and update keep this field in the same dd.MM.yyyy form.
    */
   protected String datumgenehmigung_ = dateToStringNormal(new Date());
   protected String datumrechtskraft_ = null;
   /**
    * Starts as an empty Adressat, so toElement emits a b:Adressat element unless setBAdressat sets
    * this field to null.
    */
   protected Adressat adressat_ = new Adressat();
   /**
    * Entries are EckData objects, and toElement dispatches on their getType value. update appends
    * to this list and never clears it, so a second update on the same object adds the entries
    * again.
    */
   protected WeitereEckDaten eckDaten_ = new WeitereEckDaten();
   /**
    * Untyped list of Spruchteil objects, written inside b:Spruch in list order. update also
    * appends to it without clearing.
    */
   protected ArrayList spruchteile_ = new ArrayList();
   protected String betreff_ = null;
   protected String begruendung_ = null;
   protected String rechtsmittelbelehrung_ = null;
   protected String hinweis_ = null;
   /**
    * When null, toElement writes no issuer element.
    */
   protected Behoerde aussteller_ = null;
   
   /**
    * Only stored and returned by its accessors; neither toElement nor update reads it.
    */
   protected String styleSheetURL_ = null;
   
   protected static Log log_ = LogFactory.getLog(Bescheid.class.getName());
   
   /**
    * Aus dieser Liste von Spruchteilen setzt sich ein Bescheid zusammen.
    *
    * @param i Der Index des zu loeschenden Spruchteiles (0 <= i < number_of_spruchteile).
    */
   public void removeSpruchteil(int i) {
      // Later entries shift down by one index. An index outside 0..size-1 throws
      // IndexOutOfBoundsException.
      spruchteile_.remove(i);
   }
   
   /**
    * Das bestehende Spruchteil mit Index i wird durch das uebergebene Spruchteil ersetzt.
    *
    * @param i Der Index des zu ersetzenden Spruchteiles (0 <= i < number_of_spruchteile).
    * @param spruchteil Das eingesetzte Spruchteil.
    */
   public void setSpruchteil(int i, Spruchteil spruchteil) {
      spruchteile_.set(i, spruchteil);
   }
   
   /**
    * Das Spruchteil wird der Liste hinzugefuegt.
    *
    * @param spruchteil Das hinzugefuegte Spruchteil.
    */
   public void addSpruchteil(Spruchteil spruchteil) {
      spruchteile_.add(spruchteil);
   }
   
   /**
    * Das Spruchteil mit Index i in der Liste wird zurueckgegeben.
    */
   public Spruchteil getSpruchteil(int i) {
      // The cast throws ClassCastException if another type was put into the list through
      // getSpruchteile.
      return (Spruchteil) spruchteile_.get(i);
   }
   
   /**
    * Die Liste aller Spruchteile.
    */
   public ArrayList getSpruchteile() {
      // Returns the live list, so changes through it directly affect what toElement writes.
      return spruchteile_;
   }
   
   public WeitereEckDaten getBWeitereEckDaten() {
     return eckDaten_;
   }
   
   
  /**
   * Creates the child in the notification namespace with the given qualified name, which callers
   * pass with the b: prefix, and appends it last to parent.
   */
  public static void addStringElement(Element parent, Document doc, String name, String value) {
   Element e = doc.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#", name);
   e.appendChild(doc.createTextNode(value));
   parent.appendChild(e);
   }
   
   /**
    * A new SimpleDateFormat is built on each call because instances are not thread-safe and the
    * methods are static.
    */
   public static String dateToStringXML(Date date) {
    if (date == null) return null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return sdf.format(date);
   }
   
   public static String dateToStringNormal(Date date) {
    if (date == null) return null;
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    return sdf.format(date);
   }
   
   /**
    * Tries the display pattern first and then the XML pattern, so both forms are accepted. A
    * yyyy-MM-dd string fails the first pattern at its first separator and is parsed by the second.
    * If both patterns fail, the method returns null.
    */
   public static Date stringToDateNormal(String date) {
    if (date == null) return null;
    log_.debug("Date: " + date);
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    try {
      return sdf.parse(date);
    } catch (Exception e) {}
    try {
     sdf = new SimpleDateFormat("yyyy-MM-dd");
     return sdf.parse(date);
    } catch (Exception e) { e.printStackTrace(); }
    return null;
   }
   
   /**
    * Accepts only the yyyy-MM-dd form and returns null when parsing fails.
    */
   public static Date stringToDateXML(String date) {
    if (date == null) return null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    try {
      return sdf.parse(date);
    } catch (Exception e) { e.printStackTrace(); }
    return null;
   }
   
   /**
    * Setzt den Aussteller der Notifikation
    */
   public void setAussteller(Behoerde behoerde) {
     // A null argument is ignored, so the current issuer stays in place; this setter cannot clear
     // it.
     if (behoerde != null)
     aussteller_ = behoerde;
   }
   
   /**
    * Retourniert den Aussteller der Notifikation
    */
   public Behoerde getAussteller() {
     return aussteller_;
   }
   
   
   
   /**
    * Erzeugt das <b:Bescheid> Element und liefert es zurueck.
    * @return Das erzeugte <b:Bescheid> Element
    */

   public Element toElement(Document ownerDocument) {
     // Children are written in this order: VerfahrensID, Geschaeftszahl, optional Fremdzahl,
     // DatumGenehmigung, optional DatumRechtskraft, optional issuer, Adressat, optional
     // WeitereEckdaten, optional Betreff, optional Spruch, optional Begruendung, optional Hinweis,
     // Rechtsmittelbelehrung and Signatur. The b, p and dsig prefixes are declared as attributes
     // on this root.
     Element bescheid = ownerDocument.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#", "b:Bescheid");  
     bescheid.setAttribute("xmlns:b", "http://reference.e-government.gv.at/namespace/notificationdata/20040510#");
     bescheid.setAttribute("xmlns:p", "http://reference.e-government.gv.at/namespace/persondata/de/20040201#");
     bescheid.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");
     
     // The null-to-empty replacement is stored in the field itself, so after toElement the getters
     // return "" instead of null. The same holds for datumgenehmigung_ and rechtsmittelbelehrung_.
     if (verfahrensID_ == null) verfahrensID_ = "";
     addStringElement(bescheid, ownerDocument, "b:VerfahrensID", verfahrensID_);
     if (geschaeftszahl_ == null) geschaeftszahl_ = "";
     addStringElement(bescheid, ownerDocument, "b:Geschaeftszahl", geschaeftszahl_);
     if (!NotificationUtils.isEmpty(fremdzahl_)) addStringElement(bescheid, ownerDocument, "b:Fremdzahl", fremdzahl_);
     if (datumgenehmigung_ == null) datumgenehmigung_ = dateToStringNormal(new Date()); 
      // The display date is converted to XML form. If the stored string fits neither pattern, the
      // parse gives null, dateToStringXML also gives null, and that null is passed on as the
      // element value.
      Date genehmigungDate = stringToDateNormal(datumgenehmigung_);
      addStringElement(bescheid, ownerDocument, "b:DatumGenehmigung", dateToStringXML(genehmigungDate));
      
     // DatumRechtskraft is written only when the field is non-empty, and it goes through the same
     // display-to-XML conversion.
     if (!NotificationUtils.isEmpty(datumrechtskraft_)) {
      Date rechtskraftDate = stringToDateNormal(datumrechtskraft_);
      addStringElement(bescheid, ownerDocument, "b:DatumRechtskraft", dateToStringXML(rechtskraftDate));
     }
	
     log_.debug("ToElement: " + (aussteller_ == null));
     if (aussteller_ != null) {
      log_.debug("Ok haenge aussteller hinzu");
      bescheid.appendChild(aussteller_.toElement(ownerDocument));
     }
     
     if (adressat_ != null) {
      // The element name is set right before serializing, because Adressat objects are also
      // written as b:Person inside WeitereEckdaten.
      adressat_.setElementName("b:Adressat");
      bescheid.appendChild(adressat_.toElement(ownerDocument));
     }
     
     // The container is emitted only for a non-empty list. An entry whose type is neither
     // TypPerson nor TypSimple adds nothing.
     if (eckDaten_.size() > 0) {
      Element eckDaten = ownerDocument.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#", "b:WeitereEckdaten");
      bescheid.appendChild(eckDaten);
      
     for (int k=0; k<eckDaten_.size(); k++) {
        EckData eckData = (EckData) eckDaten_.get(k);
	if ("TypPerson".equals(eckData.getType())) {
        Element typPerson = ownerDocument.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#", "b:TypPerson");
	eckDaten.appendChild(typPerson);
	
	 // TypPerson entries must be Adressat instances. A null Feldname is stored back as "", and the
	 // element name is switched to b:Person on the stored object.
	 Adressat natPerson = (Adressat) eckData;
	 if (natPerson.getEFeldName() == null) natPerson.setEFeldName("");
         addStringElement(typPerson, ownerDocument, "b:Feldname", natPerson.getEFeldName());
          natPerson.setElementName("b:Person");
          typPerson.appendChild(natPerson.toElement(ownerDocument));
	}
	if ("TypSimple".equals(eckData.getType())) {
	SimpleEckData simEckDaten = (SimpleEckData) eckData;
	eckDaten.appendChild(simEckDaten.toElement(ownerDocument));
	}
      }
     }
     
     if (!NotificationUtils.isEmpty(betreff_)) {
      addStringElement(bescheid, ownerDocument, "b:Betreff", betreff_);
     }
     
     if (spruchteile_.size() > 0) {
       Element spruch = ownerDocument.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#", "b:Spruch");
       bescheid.appendChild(spruch);
       for (int i=0; i<spruchteile_.size(); i++) {
         Spruchteil teil = (Spruchteil) spruchteile_.get(i);
         spruch.appendChild(teil.toElement(ownerDocument));
       }
     }
     
     if (!NotificationUtils.isEmpty(begruendung_)) {
     // The text is normalized only for output; begruendung_ itself is left unchanged. Hinweis
     // below is handled the same way.
     String formattedBegruendung = Utils.normalizeText(begruendung_);
      addStringElement(bescheid, ownerDocument, "b:Begruendung", formattedBegruendung);
      }
      
     if (!NotificationUtils.isEmpty(hinweis_)) {
     String formattedHinweis = Utils.normalizeText(hinweis_);
      addStringElement(bescheid, ownerDocument, "b:Hinweis", formattedHinweis);
      }
      
    // This element is always written: a null value is replaced by a fixed placeholder text, and
    // that text is kept in the field.
    if (rechtsmittelbelehrung_ == null) rechtsmittelbelehrung_ = "[ Darf nicht leer sein ]";
     log_.debug("Adding mixed content: " + rechtsmittelbelehrung_);
     addMixedContentElement(bescheid, "Rechtsmittelbelehrung", rechtsmittelbelehrung_);
	
     // An empty b:Signatur is always appended as the last child.
     addStringElement(bescheid, ownerDocument, "b:Signatur", "");
     
    return bescheid;
   }
   
   /**
    * Parses value as XML content so markup inside it becomes child nodes. The HTML named entities
    * are first replaced by literal characters, because an XML parser rejects entities that are not
    * declared. If parsing fails, for example on unbalanced tags, the catch adds the same value as
    * a plain text element.
    */
   public void addMixedContentElement(Element root, String tag, String value) {
    try {
    value = Utils.replaceVariable(value, "&auml;", "ä");
    value = Utils.replaceVariable(value, "&Auml;", "Ä");
    value = Utils.replaceVariable(value, "&ouml;", "ö");
    value = Utils.replaceVariable(value, "&Ouml;", "Ö");
    value = Utils.replaceVariable(value, "&uuml;", "ü");
    value = Utils.replaceVariable(value, "&Uuml;", "Ü");
    value = Utils.replaceVariable(value, "&nbsp;", " ");
    value = Utils.replaceVariable(value, "&nbsp;", " ");
    value = Utils.replaceVariable(value, "&szlig;", "ß");
    // Example: tag Rechtsmittelbelehrung and value a<br/>b give
    // <b:Rechtsmittelbelehrung>a<br/>b</b:Rechtsmittelbelehrung>.
    String mixedContentXml = new StringBuilder().append("<").append("b").append(":").append(tag).append(">").append(value).append("</").append("b").append(":").append(tag).append(">").toString();
    Element mixedContent = Utils.parseXMLStringNoNS(mixedContentXml).getDocumentElement();
     // The parsed element belongs to a separate Document, so it has to be deep-imported into
     // root's document before appendChild; appending without import fails with a wrong-document
     // DOM error.
     mixedContent =  (Element) root.getOwnerDocument().importNode(mixedContent, true);
    root.appendChild(mixedContent);
    } catch (Exception e) {
     e.printStackTrace();
     log_.debug("Mixed content could not be parsed, adding as text: " + e.getMessage());
     addStringElement(root, root.getOwnerDocument(), "b:" + tag, value);
    }
   }
   
   /**
    * Liest die Daten des Bescheides aus dem uebergebenen Element.
    * @param root Das Element, welches die Bescheiddaten enthaelt
    */

   public void update(Element root) {
    // Each field is overwritten only when its node is found; otherwise it keeps its current value.
    // descendant-or-self lets root be the b:Bescheid itself or an ancestor of it. A single-node
    // query takes the first match in document order. The b: prefix in the queries has to resolve
    // through the namespace declarations in scope at root.
    log_.debug("Updating bescheid:");
    
    try {
    // Only the first text child is read. An empty element has no text node, so the field is left
    // unchanged.
    Node n_verfahrensID = XPathAPI.selectSingleNode(root, "descendant-or-self::b:VerfahrensID/text()");
     if (n_verfahrensID != null) {
      log_.debug("Found VerfahrensID node: " + n_verfahrensID.getNodeValue());
      verfahrensID_ = n_verfahrensID.getNodeValue();
     }
     
     Node n_geschaeftszahl = XPathAPI.selectSingleNode(root, "descendant-or-self::b:Geschaeftszahl/text()");
     if (n_geschaeftszahl != null) {
      log_.debug("Found Geschaeftszahl node: " + n_geschaeftszahl.getNodeValue());
      geschaeftszahl_ = n_geschaeftszahl.getNodeValue();
     }
     
     Node n_fremdzahl = XPathAPI.selectSingleNode(root, "descendant-or-self::b:Fremdzahl/text()");
     if (n_fremdzahl != null) {
      log_.debug("Found Fremdzahl node: " + n_fremdzahl.getNodeValue());
      fremdzahl_ = n_fremdzahl.getNodeValue();
     }
     
     Node n_datumgenehmigung = XPathAPI.selectSingleNode(root, "descendant-or-self::b:DatumGenehmigung/text()");
     if (n_datumgenehmigung != null) {
      log_.debug("Found Datumgenehmigung node: " + n_datumgenehmigung.getNodeValue());
      // Converts the XML date back to display form. An unparseable value becomes null through both
      // conversions, and that null is stored.
      Date dt = stringToDateXML(n_datumgenehmigung.getNodeValue());
      datumgenehmigung_ = dateToStringNormal(dt); 
     }
      
      
     Node n_datumrechtskraft = XPathAPI.selectSingleNode(root, "descendant-or-self::b:DatumRechtskraft/text()");
     if (n_datumrechtskraft != null) {
      log_.debug("Found Datumrechtskraft node: " + n_datumrechtskraft.getNodeValue());
      Date dt = stringToDateXML(n_datumrechtskraft.getNodeValue());
      datumrechtskraft_ = dateToStringNormal(dt);
     }
     
      Node n_behoerde = XPathAPI.selectSingleNode(root, "descendant-or-self::b:Behoerde");
      if (n_behoerde != null) {
        log_.debug("Found behoerde");
        // A new Behoerde is created each time, so a found element replaces the previous issuer
        // completely.
        aussteller_ = new Behoerde();
	aussteller_.update((Element) n_behoerde);
      }
     
      Node n_adressat = XPathAPI.selectSingleNode(root, "descendant-or-self::b:Adressat");
      if (n_adressat != null) {
        log_.debug("Found Adressat");
	adressat_ = new Adressat();
	adressat_.update((Element) n_adressat);
      }
      // child::node() also returns text nodes such as whitespace between elements, which the
      // instanceof Element check below skips. Children are matched by local name only, so their
      // prefix does not matter.
      NodeList n_eckdata = XPathAPI.selectNodeList(root, "descendant-or-self::b:WeitereEckdaten/child::node()");
      log_.debug("Anzahl der Eckdaten: " + n_eckdata.getLength());
      if (n_eckdata.getLength() > 0) {
        log_.debug("Found weitere eckdaten");
        for(int l=0; l<n_eckdata.getLength(); l++) {
          if (n_eckdata.item(l) instanceof Element) {
	   Element n_eckdaten = (Element) n_eckdata.item(l);
	   log_.debug("Weitere eckdaten: " + n_eckdaten.getLocalName());
	   if ("TypPerson".equals(n_eckdaten.getLocalName())) {
	    log_.debug("Add natural person");
	    Adressat adr = new Adressat();
	    adr.update(n_eckdaten);
	    eckDaten_.add(adr);
	   }
	   if ("TypSimple".equals(n_eckdaten.getLocalName())) {
	    log_.debug("Add simple type");
	    SimpleEckData simple = new SimpleEckData();
	    simple.update(n_eckdaten);
	    eckDaten_.add(simple);
	   }
	  }
	}
      }

      Node n_betreff = XPathAPI.selectSingleNode(root, "descendant-or-self::b:Betreff/text()");
      if (n_betreff != null) {
        log_.debug("Found Betreff node: " + n_betreff.getNodeValue());
        betreff_ = n_betreff.getNodeValue();
      }
     
      // Every b:Spruchteil under root is read, in document order, and appended after any entries
      // already in the list.
      NodeList n_spruchteile = XPathAPI.selectNodeList(root, "descendant-or-self::b:Spruchteil");
      log_.debug("Anzahl der Spruchteile: " + n_spruchteile.getLength());
      if (n_spruchteile.getLength() > 0) {
        for(int k=0; k<n_spruchteile.getLength(); k++) {
         if (n_spruchteile.item(k) instanceof Element) {
         Spruchteil spruch = new Spruchteil();
         spruch.update((Element) n_spruchteile.item(k));
         spruchteile_.add(spruch);
        }
      } 
     }
      
     Node n_begruendung = XPathAPI.selectSingleNode(root, "descendant-or-self::b:Begruendung/text()");
     if (n_begruendung != null) {
      log_.debug("Found Begruendung node: " + n_begruendung.getNodeValue());
      begruendung_ = n_begruendung.getNodeValue();
     }
     
     Node n_hinweis = XPathAPI.selectSingleNode(root, "descendant-or-self::b:Hinweis/text()");
     if (n_hinweis != null) {
      log_.debug("Found Hinweis node: " + n_hinweis.getNodeValue());
      hinweis_ = n_hinweis.getNodeValue();
     }
     Node n_rechtsmittelbelehrung = XPathAPI.selectSingleNode(root, "descendant-or-self::b:Rechtsmittelbelehrung");
     // The Rechtsmittelbelehrung is kept as markup: the element is serialized, and only the text
     // between the first ">" and the closing tag is kept. Example:
     // <b:Rechtsmittelbelehrung>a<br/>b</b:Rechtsmittelbelehrung> gives a<br/>b.
     if (n_rechtsmittelbelehrung != null) {
      log_.debug("Found rechtsmittelbelehrung node: " + n_rechtsmittelbelehrung.getNodeName());
       ByteArrayOutputStream bos = new ByteArrayOutputStream();
       log_.debug("Number of child nodes: " + n_rechtsmittelbelehrung.getChildNodes().getLength());
       if (n_rechtsmittelbelehrung.getChildNodes().getLength() > 0) {
	try {
         Utils.serializeElement((Element) n_rechtsmittelbelehrung, bos);
	 rechtsmittelbelehrung_ = bos.toString("UTF-8");
	 log_.debug(rechtsmittelbelehrung_);
	 // keep only the inner content between the opening and closing tag
	 int beginIndex = rechtsmittelbelehrung_.indexOf(">") + 1;
	 // If the closing tag has a different prefix, indexOf returns -1 and substring throws. The
	 // catch below then leaves the full serialized string in the field, because it was assigned
	 // before the cut.
	 int endIndex = rechtsmittelbelehrung_.indexOf("</b:Rechtsmittelbelehrung>");
         rechtsmittelbelehrung_ = rechtsmittelbelehrung_.substring(beginIndex, endIndex);
	 log_.debug("Rechtsmittelbelehrung: " + rechtsmittelbelehrung_);
	} catch (Exception err) { err.printStackTrace(); };
      } else rechtsmittelbelehrung_ = null;
    }
    
  } catch (TransformerException e) { e.printStackTrace();
   // An XPath failure ends reading at that query; fields read before it keep their new values.
   log_.debug("Error while evaluating XPath expression: " + e.getMessage());
  }
   
    
 }
   /**
    * Retourniert den Adressaten des Bescheides
    */
   public Adressat getAdressat() {
     // Returns the same object as getBAdressat.
     return adressat_;
   }
   public String getBFremdzahl() {
     return fremdzahl_;
   }
   public void setBFremdzahl(String str) {
     fremdzahl_ = str;
   }
   public String getBGeschaeftszahl() {
     return geschaeftszahl_;
   }
   public void setBGeschaeftszahl(String str) {
     geschaeftszahl_ = str;
   }
   public String getBVerfahrensID() {
     return verfahrensID_;
   }
   public void setBVerfahrensID(String str) {
     verfahrensID_ = str;
   }
   
   public Adressat getBAdressat() {
    return adressat_;
   }
   
   public void setBAdressat(Adressat address) {
    adressat_ = address;
   }
   
   public String getBAdressatPerson() {
     // Returns the toString form of the person, or "" when there is no addressee or no person.
     if (adressat_ != null && adressat_.getPerson() != null) return adressat_.getPerson().toString();
     return "";
   }
   
      public String getBAdressatAddress() {
     // Returns the toString form of the postal address, or "" when there is no addressee or no
     // address.
     if (adressat_ != null && adressat_.getPostAddress() != null) return adressat_.getPostAddress().toString();
     return "";
   }
   
   public String getBStyleSheetURL() {
     return styleSheetURL_;
   }
   public void setBStyleSheetURL(String str) {
     styleSheetURL_ = str;
   }
   
   public String getBDatumgenehmigung() {
     return datumgenehmigung_;
   }
   public void setBDatumgenehmigung(String date) {
     // Expects the dd.MM.yyyy form. The yyyy-MM-dd form is also accepted later, through the
     // fallback in stringToDateNormal.
     datumgenehmigung_ = date;
   }
   public String getBDatumrechtskraft() {
     return datumrechtskraft_;
   }
   public void setBDatumrechtskraft(String date) {
     // Same form rule as the approval date. A null or empty value means toElement omits
     // DatumRechtskraft.
     datumrechtskraft_ = date;
   }
   public String getBBetreff() {
     return betreff_;
   }
   public void setBBetreff(String txt) {
     betreff_ = txt;
   }
   public String getBBegruendung() {
     return begruendung_;
   }
   public void setBBegruendung(String txt) {
     begruendung_ = txt;
   }
   public String getBHinweis() {
     return hinweis_;
   }
   public void setBHinweis(String txt) {
     hinweis_ = txt;
   }
   public String getBRechtsmittelbelehrung() {
     return rechtsmittelbelehrung_;
   }
   public void setBRechtsmittelbelehrung(String txt) {
     // A null value is replaced by the placeholder in toElement. Markup in the text is parsed as
     // XML there, not escaped.
     rechtsmittelbelehrung_ = txt;
   }
   
   
  
}
