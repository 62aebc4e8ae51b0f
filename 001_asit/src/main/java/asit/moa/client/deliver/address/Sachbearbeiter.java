/*
 * Represents a case worker's name in notification data, using the name and affix fields inherited
 * from KompNatuerlichePerson. toElement writes those fields into a b:Sachbearbeiter element, and
 * update reads them back from any element that contains the matching p: elements. Fields not found
 * by update keep their previous values.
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

public class Sachbearbeiter extends KompNatuerlichePerson implements BescheidElement{
    
    protected static Log log_ = LogFactory.getLog(Sachbearbeiter.class.getName());
    public Sachbearbeiter(){
        
    }
    /**
     * The wrapper element sits in the notification-data namespace, while Affix is created in the
     * person-data namespace, the same URI as PersonConstants.PERSON_NS. A null field produces no
     * element, and the typ and position attributes are set only when affix_ itself is written.
     */
    public Element toElement(Document doc){
        Element kpname = doc.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#", "b:Sachbearbeiter");
        if(vorname_!=null){
            AbstractPerson.addStringElement(kpname, doc, "Vorname", vorname_);
        }
        if(familienname_!=null){
            AbstractPerson.addStringElement(kpname, doc, "Familienname", familienname_);
        }
        if (affix_ != null) {
            Element affix = doc.createElementNS(
                    "http://reference.e-government.gv.at/namespace/persondata/de/20040201#",
                    "p:Affix");
            kpname.appendChild(affix);
            affix.appendChild(doc.createTextNode(affix_));
            if (affixTyp_ != null) {
                affix.setAttribute("typ", affixTyp_);
            }
            if (affixPosition_ != null) {
                affix.setAttribute("position", affixPosition_);
            }
        }
        return kpname;
    }
    /**
     * The affix type and position are looked up only when affix text is found, so without an Affix
     * text node the earlier typ and position values stay. On a TransformerException the stack
     * trace is printed, and fields read before the failure keep their new values.
     */
    public void update(Element element){
        Node vorname = null, familienname = null, affix = null, affixTyp = null, affixPosition = null;
        log_.debug("Updating kompakte natuerliche person:");
        try{
            // With PersonConstants.VORNAME the path becomes descendant-or-self::p:Vorname/text();
            // the p: prefix must be declared in scope at element for the query to match.
            vorname = XPathAPI.selectSingleNode(element, "descendant-or-self::p:" + PersonConstants.VORNAME + "/text()");
            if (vorname != null) {
                log_.debug("Found Vorname node: " + vorname.getNodeValue());
                vorname_ = vorname.getNodeValue();
            }
            familienname = XPathAPI.selectSingleNode(element,
                    "descendant-or-self::p:" + PersonConstants.FAMILIENNAME
                            + "/text()");
            if(familienname != null){
                log_.debug("Found Familienname node: " + familienname.getNodeValue());
                familienname_ = familienname.getNodeValue();
            }
            affix = XPathAPI.selectSingleNode(element,
                    "descendant-or-self::p:" + PersonConstants.AFFIX
                            + "/text()");
            if(affix != null){
                log_.debug("Found Affix node: " + affix.getNodeValue());
                affix_ = affix.getNodeValue();
                affixTyp = XPathAPI.selectSingleNode(element,
                        "descendant-or-self::p:" + PersonConstants.AFFIX
                                + "/@typ");
                if(affixTyp!=null){
                    log_.debug("Found affixtyp: " + affixTyp.getNodeValue());
                   affixTyp_ = affixTyp.getNodeValue();
                }
    
                affixPosition = XPathAPI.selectSingleNode(element,
                        "descendant-or-self::p:" + PersonConstants.AFFIX
                                + "/@position");
                if(affixPosition!=null){
                    log_.debug("Found affixposition: " + affixPosition.getNodeValue());
                   affixPosition_ = affixPosition.getNodeValue();
                }
            }
        }catch(TransformerException te){
            te.printStackTrace();
        }
    }
}
