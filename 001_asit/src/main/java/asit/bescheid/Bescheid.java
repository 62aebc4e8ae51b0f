/*
 * Holds the data of an official notification as mutable fields and converts it to and from a DOM
 * element in the notificationdata namespace. toElement writes the children in a fixed order and
 * fills defaults for missing required values. update reads an existing element back through XPath
 * and overwrites a field only when its node is found. Dates are kept internally as dd.MM.yyyy
 * strings and written to XML as yyyy-MM-dd, using the static conversion helpers. The
 * Rechtsmittelbelehrung is kept as a markup string: toElement parses it into mixed content, and
 * update serializes the element back to its inner markup.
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

public class Bescheid implements BescheidElement {
  protected String verfahrensID_ = null;
  protected String geschaeftszahl_ = null;
  protected String fremdzahl_ = null;
  /**
   * Every date field holds the dd.MM.yyyy display form; the XML form exists only inside toElement
   * and update.
   */
  protected String datumgenehmigung_ = dateToStringNormal(new Date());
  protected String datumrechtskraft_ = null;
  /**
   * Starts non-null, but setBAdressat may set null, in which case toElement leaves out the
   * Adressat element.
   */
  protected Adressat adressat_ = new Adressat();
  protected WeitereEckDaten eckDaten_ = new WeitereEckDaten();
  /**
   * Untyped list; getSpruchteil and toElement cast each entry to Spruchteil, so any other type
   * added here fails with ClassCastException there.
   */
  protected ArrayList spruchteile_ = new ArrayList();
  protected String betreff_ = null;
  protected String begruendung_ = null;
  protected String rechtsmittelbelehrung_ = null;
  protected String hinweis_ = null;
  /**
   * Null until set; setAussteller ignores null, so once set it can only be replaced, not cleared,
   * except by update.
   */
  protected Behoerde aussteller_ = null;
  protected String styleSheetURL_ = null;//not within xml

  /**
   * The index-based methods delegate to the ArrayList, so an index outside 0..size-1 throws
   * IndexOutOfBoundsException.
   */
  public void removeSpruchteil(int index){
      spruchteile_.remove(index);
  }

  public void setSpruchteil(int index,Spruchteil teil){
      spruchteile_.set(index,teil);
  }

  public void addSpruchteil(Spruchteil teil){
      spruchteile_.add(teil);
  }

  public Spruchteil getSpruchteil(int index){
      return (Spruchteil)spruchteile_.get(index);
  }

  /**
   * Returns the live list, so changes made by the caller show up in the next toElement output.
   */
  public ArrayList getSpruchteile(){
      return spruchteile_;  
  }

  public WeitereEckDaten getBWeitereEckDaten(){
      return eckDaten_;  
  }

  /**
   * The content goes in as a text node, so any markup characters in it are escaped on
   * serialization rather than parsed; use addMixedContentElement for markup.
   */
  public static void addStringElement(Element parent,Document doc,String element,String content){
      Element e =
      doc.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#",element);
      e.appendChild(doc.createTextNode(content));
      parent.appendChild(e);
  }

  protected static Log  log_ = LogFactory.getLog(Bescheid.class);

/**
 * A new formatter is created on each call, so no formatter state is shared between callers.
 */
public static String dateToStringXML(Date date) {
	if (date == null) {
		return null;
     }

    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	return format.format(date);
}

public static String dateToStringNormal(Date date) {
	if (date == null) {
		return null;
	}
    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
    
	return format.format(date);
}



/**
 * Tries dd.MM.yyyy first and then yyyy-MM-dd, so fields set in either form are accepted. A
 * yyyy-MM-dd value fails the first pattern because a hyphen follows the digits where a dot is
 * expected. The formatters are lenient by default, so an out-of-range day is rolled into the next
 * month instead of being rejected. Returns null when both patterns fail.
 */
public static Date stringToDateNormal(String string) {

	if (string == null) {
		return null;
	}

 	log_.debug("Date: " + string);
 	SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
 	try {
		return (Date) format.parse(string);
	} catch (Exception e) {
 	}
	try {
 		format = new SimpleDateFormat("yyyy-MM-dd");
 		return (Date) format.parse(string);
	} catch (Exception e1) {

		e1.printStackTrace();

	}
	return null;
}

/**
 * Accepts only yyyy-MM-dd; on a parse failure it prints the stack trace and returns null.
 */
public static Date stringToDateXML(String string) {
	if (string == null) {
		return null;
	}
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	try {
		return (Date) format.parse(string);
	} catch (Exception e2) {
		e2.printStackTrace();
	}
	return null;
}

  public void setAussteller(Behoerde aussteller){
      if(aussteller!=null){
          aussteller_ = aussteller;  
      }    
  }

  public Behoerde getAussteller(){
    return aussteller_;  
  }

  /**
   * Children are appended in this exact order, which the resulting document depends on. Null
   * required values are replaced by defaults that are also written back into the fields, so
   * calling this method changes the object's state.
   */
  public Element toElement(Document doc) {
	Element bescheid =
	   doc.createElementNS(
	       "http://reference.e-government.gv.at/namespace/notificationdata/20040510#",
	       "b:Bescheid");
	bescheid.setAttribute(
	  "xmlns:b",
	  "http://reference.e-government.gv.at/namespace/notificationdata/20040510#");
	bescheid.setAttribute(
	  "xmlns:p",
	  "http://reference.e-government.gv.at/namespace/persondata/de/20040201#");
      bescheid.setAttribute("xmlns:dsig","http://www.w3.org/2000/09/xmldsig#");
      if(verfahrensID_ == null) verfahrensID_ = "";
      addStringElement(bescheid,doc,"b:VerfahrensID",verfahrensID_);
      if(geschaeftszahl_ == null) geschaeftszahl_ = "";
      addStringElement(bescheid,doc,"b:Geschaeftszahl",geschaeftszahl_);
      if(!NotificationUtils.isEmpty(fremdzahl_)){
          addStringElement(bescheid,doc,"b:Fremdzahl",fremdzahl_);
      }

      // Going through Date and back converts the stored display form into the XML form. Because
      // stringToDateNormal accepts both patterns, a value set in either form gives the same
      // output.
      if(datumgenehmigung_ == null) datumgenehmigung_ = dateToStringNormal(new Date());
      Date tmp = stringToDateNormal(datumgenehmigung_);
      addStringElement(bescheid,doc,"b:DatumGenehmigung",dateToStringXML(tmp));
      // Unlike DatumGenehmigung, this element is omitted entirely when the value is null or empty.
      if(!NotificationUtils.isEmpty(datumrechtskraft_)){
          Date temp = stringToDateNormal(datumrechtskraft_);
          addStringElement(bescheid,doc,"b:DatumRechtskraft",dateToStringXML(temp));
      }
      log_.debug("ToElement: " + (aussteller_ ==  null));
      if(aussteller_ != null){
          log_.debug("Ok haenge aussteller hinzu");
          bescheid.appendChild(aussteller_.toElement(doc));
      }
      if(adressat_!=null){
          // The same Adressat type is also written as b:Person inside the extra key data, so the
          // element name has to be set right before each serialization.
          adressat_.setElementName("b:Adressat");
          bescheid.appendChild(adressat_.toElement(doc));  
      }
      if(eckDaten_.size()>0){
          Element eckDaten = doc.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#","b:WeitereEckdaten");
          bescheid.appendChild(eckDaten);
          // Entries are chosen by getType; an entry whose type is neither TypPerson nor TypSimple
          // produces no output.
          for(int i=0;i<eckDaten_.size();i++){
              EckData data = (EckData)eckDaten_.get(i);
              if("TypPerson".equals(data.getType())){
                  Element typPerson = doc.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#",
                          "b:TypPerson");
                  eckDaten.appendChild(typPerson);
                  // A TypPerson entry must be an Adressat, or this cast throws. A missing field
                  // name is stored back as an empty string so that b:Feldname is always present.
                  Adressat adressat = (Adressat)data;
                  if(adressat.getEFeldName() == null){
                      adressat.setEFeldName("");  
                  }
                  addStringElement(typPerson,doc,"b:Feldname",adressat.getEFeldName());
                  adressat.setElementName("b:Person");
                  typPerson.appendChild(adressat.toElement(doc));
              }
              if("TypSimple".equals(data.getType())){
                  SimpleEckData se = (SimpleEckData)data;
                  eckDaten.appendChild(se.toElement(doc));
              }
          }
      }

        if(!NotificationUtils.isEmpty(betreff_))
            addStringElement(bescheid,doc,"b:Betreff",betreff_);

      if(spruchteile_.size()>0){
          Element spruch = doc.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#","b:Spruch");
          bescheid.appendChild(spruch);
          for(int i=0;i<spruchteile_.size();i++){
              Spruchteil teil = (Spruchteil)spruchteile_.get(i);
              spruch.appendChild(teil.toElement(doc));  
          }
      }
        // Begruendung and Hinweis are normalized by Utils.normalizeText only on output; the fields
        // keep the original text.
        if(!NotificationUtils.isEmpty(begruendung_)) {
          String formattedBegruendung = Utils.normalizeText(begruendung_);
          addStringElement(bescheid,doc,"b:Begruendung",formattedBegruendung);
        }
        if(!NotificationUtils.isEmpty(hinweis_)) {
          String formattedHinweis = Utils.normalizeText(hinweis_);
          addStringElement(bescheid,doc,"b:Hinweis",formattedHinweis);
       }
         // The placeholder is stored in the field, so the Rechtsmittelbelehrung element is always
         // written and never empty.
         if(rechtsmittelbelehrung_ == null) rechtsmittelbelehrung_ = "[ Darf nicht leer sein ]";
        log_.debug("Adding mixed content: " + rechtsmittelbelehrung_);
        addMixedContentElement(bescheid,"Rechtsmittelbelehrung",rechtsmittelbelehrung_);
        // Always appended empty, as the last child.
        addStringElement(bescheid,doc,"b:Signatur","");
      return bescheid;
  }

  /**
   * Named HTML entities that plain XML does not define are first replaced by their characters, so
   * that the fragment can be parsed. After that, any ampersand that does not start an XML entity
   * or character reference is escaped. For example, "A & B &lt;x&gt;" becomes "A &amp; B
   * &lt;x&gt;". The content is wrapped in a b-prefixed tag built from elementName, parsed, and
   * imported into root's document. On any failure the stack trace is printed and nothing is
   * appended.
   */
  public void addMixedContentElement(Element root,String elementName,String content) {
    try {
        content = Utils.replaceVariable(content,"&auml;","ä");
        content = Utils.replaceVariable(content,"&Auml;","Ä");
        content = Utils.replaceVariable(content,"&ouml;","ö");
        content = Utils.replaceVariable(content,"&Ouml;","Ö");
        content = Utils.replaceVariable(content,"&uuml;","ü");
        content = Utils.replaceVariable(content,"&Uuml;","Ü");
        content = Utils.replaceVariable(content,"&nbsp;"," ");
        content = Utils.replaceVariable(content,"&nbsp;"," ");
        content = Utils.replaceVariable(content,"&szlig;","ß");
        content = content.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
       String tmp = "<b:" + elementName + ">" + content + "</" + "b" + ":" + elementName + ">";
       Element e = Utils.parseXMLStringNoNS(tmp).getDocumentElement();
       root.appendChild(root.getOwnerDocument().importNode(e,true));
    } catch(Exception e){
        e.printStackTrace();  
    }

  }


  /**
   * Each expression uses descendant-or-self, so it matches the first node of that name anywhere in
   * the subtree in document order, including nested ones. The text() steps take only the first
   * text node, so text split by child elements or comments is cut short. The prefix b is resolved
   * against the namespace declarations in scope at the element.
   */
  public void update(Element element){
      log_.debug("Updating bescheid:");
      try {
        Node vid = XPathAPI.selectSingleNode(element, "descendant-or-self::b:VerfahrensID/text()");
        if(vid != null) {
          log_.debug("Found VerfahrensID node: " + vid.getNodeValue());
          verfahrensID_ = vid.getNodeValue();
        }
        Node geschaeftszahl = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Geschaeftszahl/text()");
        if(geschaeftszahl != null) {
          log_.debug("Found Geschaeftszahl node: " + geschaeftszahl.getNodeValue());
         geschaeftszahl_ = geschaeftszahl.getNodeValue();
        }
        Node fremdzahl = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Fremdzahl/text()");
        if(fremdzahl != null) {
          log_.debug("Found Fremdzahl node: " + fremdzahl.getNodeValue());
          fremdzahl_ = fremdzahl.getNodeValue();
        }
        Node datumgenehmigung = XPathAPI.selectSingleNode(element, "descendant-or-self::b:DatumGenehmigung/text()");
        if(datumgenehmigung != null) {
          log_.debug("Found Datumgenehmigung node: " + datumgenehmigung.getNodeValue());
          // The XML date is converted back to the display form. A value that does not parse as
          // yyyy-MM-dd leaves the field null.
          Date date = stringToDateXML(datumgenehmigung.getNodeValue());
          datumgenehmigung_ = dateToStringNormal(date);
        }
        Node datumrechtskraft = XPathAPI.selectSingleNode(element, "descendant-or-self::b:DatumRechtskraft/text()");
        if(datumrechtskraft != null) {
          log_.debug("Found Datumrechtskraft node: " + datumrechtskraft.getNodeValue());
          Date date = stringToDateXML(datumrechtskraft.getNodeValue());
          datumrechtskraft_ = dateToStringNormal(date);
        }
        Node behoerde = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Behoerde");
        if(behoerde != null) {
          log_.debug("Found behoerde");
          // A new Behoerde is created instead of updating the existing one, so values held by a
          // previous aussteller are not merged.
          aussteller_ = new Behoerde();
          aussteller_.update((Element)behoerde);
        }
        Node adressat = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Adressat");
        if(adressat != null) {
          log_.debug("Found Adressat");
          adressat_ = new Adressat();
          adressat_.update((Element)adressat);
        }
        
        // child::node() also returns whitespace text nodes, so only elements are used. They are
        // matched by local name, which makes the prefix used in the source document irrelevant.
        // Matching entries are appended to the existing list rather than replacing it.
        NodeList wed = XPathAPI.selectNodeList(element, "descendant-or-self::b:WeitereEckdaten/child::node()");
        log_.debug("Anzahl der Eckdaten: " + wed.getLength());
        if(wed.getLength()>0) {
            log_.debug( "Found weitere eckdaten");
            for(int i=0;i<wed.getLength();i++){
                if(wed.item(i) instanceof Element){
                   Element eckdataElement = (Element)wed.item(i);
                   log_.debug("Weitere eckdaten: " + eckdataElement.getLocalName());
                   if("TypPerson".equals(eckdataElement.getLocalName())){
                       log_.debug("Add natural person");
                       Adressat adr = new Adressat();
                       adr.update(eckdataElement);
                       eckDaten_.add(adr);
                   }
                   if("TypSimple".equals(eckdataElement.getLocalName())){
                       log_.debug("Add simple type");
                        SimpleEckData simple = new SimpleEckData();
                        simple.update(eckdataElement);
                        eckDaten_.add(simple);
                   }
                }
            }
        }
        Node betreff = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Betreff/text()");
        if(betreff != null) {
          log_.debug("Found Betreff node: " + betreff.getNodeValue());
         betreff_ = betreff.getNodeValue();
        }

        // Spruchteil elements are collected at any depth and appended after the parts already
        // held, so calling update on a populated object keeps the old parts as well.
        NodeList spruchteile = XPathAPI.selectNodeList(element, "descendant-or-self::b:Spruchteil");
        log_.debug("Anzahl der Spruchteile: " + spruchteile.getLength());
        if(spruchteile.getLength()>0){
            for(int i=0;i<spruchteile.getLength();i++){
                if(spruchteile.item(i) instanceof Element){
                    Spruchteil teil = new Spruchteil();
                    teil.update((Element)spruchteile.item(i));
                    spruchteile_.add(teil);
                }
            }
        }

        Node begruendung = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Begruendung/text()");
        if(begruendung != null) {
          log_.debug("Found Begruendung node: " + begruendung.getNodeValue());
         begruendung_ = begruendung.getNodeValue();
        }

        Node hinweis = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Hinweis/text()");
        if(hinweis != null) {
          log_.debug("Found Hinweis node: " + hinweis.getNodeValue());
         hinweis_ = hinweis.getNodeValue();
        }

        // The whole element is serialized, and only the text between the first '>' and the closing
        // tag is kept. For example, "<b:Rechtsmittelbelehrung xmlns:b=\"...\">Text
        // <i>x</i></b:Rechtsmittelbelehrung>" becomes "Text <i>x</i>". If the closing tag is not
        // found, substring throws. That exception is caught, and the field keeps the full
        // serialized string assigned just before.
        Node rechtsmittelbelehrung = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Rechtsmittelbelehrung");
        if(rechtsmittelbelehrung != null) {
          log_.debug("Found rechtsmittelbelehrung node: " + rechtsmittelbelehrung.getNodeName());
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          log_.debug("Number of child nodes: " + rechtsmittelbelehrung.getChildNodes().getLength());
          // An element with no children clears the field, so the next toElement writes the
          // placeholder text.
          if(rechtsmittelbelehrung.getChildNodes().getLength()>0) {
                try{
                    Utils.serializeElement((Element)rechtsmittelbelehrung, bos);
                    rechtsmittelbelehrung_ = bos.toString("UTF-8");
                    log_.debug(rechtsmittelbelehrung_);
                    // keep only the inner content between the start and end tag
                    int beginIndex = rechtsmittelbelehrung_.indexOf(">") + 1;
                    int endIndex = rechtsmittelbelehrung_.indexOf("</b:Rechtsmittelbelehrung>");
                    rechtsmittelbelehrung_ = rechtsmittelbelehrung_.substring(beginIndex, endIndex);
                    log_.debug("Rechtsmittelbelehrung: " + rechtsmittelbelehrung_ );
                } catch(Exception err) {
                    err.printStackTrace();
                }
          }
          else
            rechtsmittelbelehrung_ = null;
        }

      } catch (TransformerException e) {
          e.printStackTrace();
          log_.debug("Error while evaluating XPath expression: " + e.getMessage());
      }

  }

  public Adressat getAdressat() {
    return adressat_;
  }

  public String getBFremdzahl() {
    return fremdzahl_;
  }

  public void setBFremdzahl(String string) {
    fremdzahl_ = string;
  }

  public String getBGeschaeftszahl() {
    return geschaeftszahl_;
  }

  public void setBGeschaeftszahl(String string) {
    geschaeftszahl_ = string;
  }

  public String getBVerfahrensID() {
    return verfahrensID_;
  }

  public void setBVerfahrensID(String string) {
    verfahrensID_ = string;
  }

  public Adressat getBAdressat() {
    return adressat_;
  }

  public void setBAdressat(Adressat value){
    this.adressat_ = value;
  }
  
  /**
   * Returns the person's toString form, or an empty string when either the addressee or its person
   * is missing.
   */
  public String getBAdressatPerson(){
    if ((adressat_ != null) && (adressat_.getPerson() != null))
       return adressat_.getPerson().toString();
    else
      return "";
  }
  
  public String getBAdressatAddress(){
    if ((adressat_ != null) && (adressat_.getPostAddress() != null))
       return adressat_.getPostAddress().toString();
    else
      return "";
  }
  
  public String getBStyleSheetURL(){
    return this.styleSheetURL_;
  }
  
  public void setBStyleSheetURL(String url){
    this.styleSheetURL_ = url;
  }

    public String getBDatumgenehmigung() {
        return datumgenehmigung_;
    }

    /**
     * Takes any string without checking it. toElement later parses it in either date form, and an
     * unparseable value gives no usable date in the output.
     */
    public void setBDatumgenehmigung(String s) {
        datumgenehmigung_ = s;
    }

    public String getBDatumrechtskraft() {
        return datumrechtskraft_;
    }

    public void setBDatumrechtskraft(String s) {
        datumrechtskraft_ = s;
    }

    public String getBBetreff() {
        return betreff_;
    }

    public void setBBetreff(String s) {
        betreff_ = s;
    }

    public String getBBegruendung() {
        return begruendung_;
    }

    public void setBBegruendung(String s) {
        begruendung_ = s;
    }

    public String getBHinweis() {
        return hinweis_;
    }

    public void setBHinweis(String s) {
        hinweis_ = s;
    }

    public String getBRechtsmittelbelehrung() {
        return rechtsmittelbelehrung_;
    }

    public void setBRechtsmittelbelehrung(String s) {
        rechtsmittelbelehrung_ = s;
    }
}
