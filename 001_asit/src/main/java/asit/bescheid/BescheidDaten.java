/*
 * Holds a notification's name, description and optional stylesheet URL together with its nested
 * Bescheid, and converts between these fields and a DOM element. toElement builds a BescheidDaten
 * element containing Name, Beschreibung, an optional StyleSheetURL and, last, the Bescheid's own
 * element. update reads the three values back by XPath and then rebuilds the nested Bescheid from
 * the same element.
 */
package asit.bescheid;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BescheidDaten implements BescheidElement {
  protected String name_ = null;
  protected String beschreibung_ = null;
  protected String styleSheetURL_ = null;
  protected Bescheid bescheid_ = null;

  protected static Log  log_ = LogFactory.getLog(BescheidDaten.class); 

  public Bescheid getBescheid() {
    return bescheid_;
  }

  public void setBescheid(Bescheid bescheid) {
    bescheid_ = bescheid;
  }

  public String getBBeschreibung() {
    return beschreibung_;
  }

  public void setBBeschreibung(String string) {
    beschreibung_ = string;
  }

  public String getBName() {
    return name_;
  }

  public void setBName(String string) {
    name_ = string;
  }

  public String getBStyleSheetURL(){
    return styleSheetURL_;
  }
  
  public void setBStyleSheetURL(String styleSheets){
     styleSheetURL_ = styleSheets;
  }
  
  public Element toElement(Document doc) {
	Element bescheiddaten = doc.createElement("BescheidDaten");
	bescheiddaten.setAttribute(
	  "xmlns:b",
	  "http://reference.e-government.gv.at/namespace/notificationdata/20040510#");
	Element name = doc.createElement("Name");
      name.appendChild(doc.createTextNode(name_));
	bescheiddaten.appendChild(name);
      Element beschreibung = doc.createElement("Beschreibung");
 	beschreibung.appendChild(doc.createTextNode(beschreibung_));
	bescheiddaten.appendChild(beschreibung);
      // Name and Beschreibung are always written, but StyleSheetURL is only written when a URL is
      // set.
      if(styleSheetURL_!= null){
          Element styleSheetURL = doc.createElement("StyleSheetURL");
          styleSheetURL.appendChild(doc.createTextNode(styleSheetURL_));
          bescheiddaten.appendChild(styleSheetURL);
      }
   // A missing Bescheid is created and kept in the field, so the output always contains a nested
   // Bescheid element.
   if(bescheid_ == null) bescheid_ = new Bescheid();
	bescheiddaten.appendChild(bescheid_.toElement(doc));
      return bescheiddaten;
  }

  public void update(Element element) {
      //Name, Beschreibung, StyleSheetURL
      try {
          // With descendant-or-self, the first Name text anywhere under the element is taken,
          // including one inside the nested Bescheid; when none is found, the field keeps its
          // previous value.
          Node name = XPathAPI.selectSingleNode(element, "descendant-or-self::Name/text()");
          if (name != null) {
               log_.debug( "Found Name node: " + name.getNodeValue());
              name_ = name.getNodeValue();
          }
          Node beschreibung = XPathAPI.selectSingleNode(element, "descendant-or-self::Beschreibung/text()");
          if (beschreibung != null) {
               log_.debug( "Found Beschreibung node: " + beschreibung.getNodeValue());
              beschreibung_ = beschreibung.getNodeValue();
          }
          Node styleSheetURL = XPathAPI.selectSingleNode(element, "descendant-or-self::StyleSheetURL/text()");
          if (styleSheetURL != null) {
               log_.debug( "Found StyleSheetURL node: " + styleSheetURL.getNodeValue());
              styleSheetURL_ = styleSheetURL.getNodeValue();
          }
          // The nested Bescheid is replaced rather than merged. It then receives this object's
          // stylesheet URL, which may be left over from an earlier value.
          bescheid_ = new Bescheid();
          bescheid_.update(element);
          bescheid_.setBStyleSheetURL(styleSheetURL_);
      } catch (TransformerException e) {
          e.printStackTrace();
      }
  }
}
