/*
 * Holds a notification's name, description, optional stylesheet URL and a nested Bescheid, and
 * converts them to and from DOM elements. toElement builds a BescheidDaten element with Name,
 * Beschreibung, an optional StyleSheetURL and the nested Bescheid's own element. update reads the
 * same values back from text nodes under a root element, then rebuilds the nested Bescheid from
 * that root and hands it the stylesheet URL. An XPath error ends update with a printed stack
 * trace, keeping whichever fields were already assigned.
 */
package asit.bescheid;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Representation of one element in the WEB-INF/res/bescheide directory
 *
 */
public class BescheidDaten implements BescheidElement {
   protected String name_ = null;
   protected String beschreibung_ = null;
   protected String styleSheetURL_ = null;
   protected Bescheid bescheid_ = null;
   protected static Log log_ = LogFactory.getLog(BescheidDaten.class.getName());

   
  public Bescheid getBescheid() {
   return bescheid_;
  }
  
  public void setBescheid(Bescheid bescheid) {
   bescheid_ = bescheid;
  }

  public String getBBeschreibung() {
    return beschreibung_;
  }
  
  public void setBBeschreibung(String txt) {
   beschreibung_ = txt;
  }
  
   public String getBName() {
    return name_;
  }
  
  public void setBName(String txt) {
   name_ = txt;
  }
  
  
  public String getBStyleSheetURL() {
   return styleSheetURL_;
  }
  
  public void setBStyleSheetURL(String sheets) {
   styleSheetURL_ = sheets;
  }
  
  
  public Element toElement(Document ownerDocument) {
   Element bescheiddaten = ownerDocument.createElement("BescheidDaten");
   bescheiddaten.setAttribute("xmlns:b", "http://reference.e-government.gv.at/namespace/notificationdata/20040510#");
   
   Element name = ownerDocument.createElement("Name");
    name.appendChild(ownerDocument.createTextNode(name_));
    bescheiddaten.appendChild(name);
    
   Element beschreibung = ownerDocument.createElement("Beschreibung");
    beschreibung.appendChild(ownerDocument.createTextNode(beschreibung_));
    bescheiddaten.appendChild(beschreibung);
    
  
   // StyleSheetURL is written only when set, so output from an object without one has no such
   // element.
   if (styleSheetURL_ != null) {
    Element styleSheetURL = ownerDocument.createElement("StyleSheetURL");
    styleSheetURL.appendChild(ownerDocument.createTextNode(styleSheetURL_));
    bescheiddaten.appendChild(styleSheetURL);
   }
    
    // Serializing creates and keeps an empty Bescheid when none is set, so the output always
    // contains a nested Bescheid element.
    if (bescheid_ == null) bescheid_ = new Bescheid();
    bescheiddaten.appendChild(bescheid_.toElement(ownerDocument));
    
    
    return bescheiddaten;
  }
  
  public void update(Element root) {
   try {
   // descendant-or-self searches the whole subtree, so the first Name text in document order is
   // taken, wherever it sits below root.
   Node n_name = XPathAPI.selectSingleNode(root, "descendant-or-self::Name/text()");
     // A missing node keeps the previous value, so update merges into existing state rather than
     // resetting it.
     if (n_name != null) {
      log_.debug("Found Name node: " + n_name.getNodeValue());
      name_ = n_name.getNodeValue();
     }
    Node n_beschreibung = XPathAPI.selectSingleNode(root, "descendant-or-self::Beschreibung/text()");
     if (n_beschreibung != null) {
      log_.debug("Found Beschreibung node: " + n_beschreibung.getNodeValue());
      beschreibung_ = n_beschreibung.getNodeValue();
     }
     
    Node n_styleSheetURL = XPathAPI.selectSingleNode(root, "descendant-or-self::StyleSheetURL/text()");
     if (n_styleSheetURL != null) {
      log_.debug("Found StyleSheetURL node: " + n_styleSheetURL.getNodeValue());
      styleSheetURL_ = n_styleSheetURL.getNodeValue();
     }

    // The nested Bescheid is always replaced, never merged, and it then gets this object's
    // stylesheet URL, which may be an earlier value if root had none.
    bescheid_ = new Bescheid();
    bescheid_.update(root); 
    bescheid_.setBStyleSheetURL(styleSheetURL_);
  } catch (TransformerException e) { e.printStackTrace(); }
  }
  
  
}
