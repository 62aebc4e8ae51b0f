/*
 * Serializes the inherited name and affix fields to a DOM element and reads them back from one.
 * toElement builds a b:Sachbearbeiter element in the notificationdata namespace, writing only the
 * fields that are non-null. update pulls the same values out of an element with XPath and
 * overwrites a field only when a matching node is found.
 */
package asit.moa.client.deliver.address;

import asit.bescheid.BescheidElement;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Sachbearbeiter extends KompNatuerlichePerson implements BescheidElement {
  protected static Log log_ = LogFactory.getLog(Sachbearbeiter.class.getName());
  
  public Element toElement(Document doc) {
    Element sachbearbeiter = doc.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#", "b:Sachbearbeiter");
    if ( vorname_ != null )
      AbstractPerson.addStringElement(sachbearbeiter, doc, "Vorname", vorname_);
    if ( familienname_ != null )
      AbstractPerson.addStringElement(sachbearbeiter, doc, "Familienname", familienname_);
    // The Affix child and its typ and position attributes are written only when affix_ is set, so
    // affixTyp_ or affixPosition_ without affix_ produce no output.
    if ( this.affix_ != null ) {
      Element affix = doc.createElementNS("http://reference.e-government.gv.at/namespace/persondata/de/20040201#", "p:Affix");
      sachbearbeiter.appendChild(affix);
      affix.appendChild(doc.createTextNode(affix_));
      if ( affixTyp_ != null )
        affix.setAttribute("typ",affixTyp_);
      if ( affixPosition_ != null )
        affix.setAttribute("position",affixPosition_);
    }
    return sachbearbeiter;
  }
  
  /**
   * Each query uses descendant-or-self and takes the first match in document order. The p prefix
   * is resolved against the namespace declarations in scope at element.
   */
  public void update(Element element) {
    log_.debug("Updating kompakte natuerliche person:");
    try {
      Node vorname = XPathAPI.selectSingleNode(element,"descendant-or-self::p:Vorname/text()");
      // A missing node leaves the current value in place, so update merges into existing fields
      // rather than clearing them.
      if (vorname!=null) {
        log_.debug("Found Vorname node: "+vorname.getNodeValue());
        vorname_  =vorname.getNodeValue();
      }

      Node familienname = XPathAPI.selectSingleNode(element,"descendant-or-self::p:Familienname/text()");
      if (familienname!=null) {
        log_.debug("Found Familienname node: "+familienname.getNodeValue());
        familienname_  =familienname.getNodeValue();
      }

      
      Node affix = XPathAPI.selectSingleNode(element,"descendant-or-self::p:Affix/text()");
      if (affix!=null) {
        log_.debug("Found Affix node: "+affix.getNodeValue());
        this.affix_  =affix.getNodeValue();
        
        // The typ and position attributes are only read once affix text has been found.
        Node affixTyp = XPathAPI.selectSingleNode(element,"descendant-or-self::p:Affix/@typ");
        if (affixTyp!=null) {
          log_.debug("Found affixtyp: "+affixTyp.getNodeValue());
          this.affixTyp_  =affixTyp.getNodeValue();
        }
        Node affixPosition = XPathAPI.selectSingleNode(element,"descendant-or-self::p:Affix/@position");
        if (affixPosition!=null) {
          log_.debug("Found affixposition: "+affixPosition.getNodeValue());
          this.affixPosition_  =affixPosition.getNodeValue();
        }
      }

    } catch (TransformerException e) {
      // An XPath failure is printed and swallowed. Fields assigned before the failure keep their
      // new values.
      e.printStackTrace();
    }
  }
}
