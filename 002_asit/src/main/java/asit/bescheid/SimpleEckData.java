/*
 * Models a simple named value of a notification's key data, a field name paired with content.
 * toElement writes it as a namespaced b:TypSimple element with b:Feldname and b:Wert children, and
 * update reads those children back by XPath.
 */
package asit.bescheid;

import asit.common.Utils;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SimpleEckData implements EckData, BescheidElement {
	
	protected String content_ = null;
	protected String feldName_ = null;
	
	protected static Log log_ = LogFactory.getLog(SimpleEckData.class.getName());

	public void setEContent(String content) {
		content_ = content;
	}

	public String getEContent() {
		return content_;
	}

	public String getType() {
		return "TypSimple";
	}

	/**
	 * The type is fixed by getType, so this setter ignores its argument.
	 */
	public void setType(String type) {
	} 
   
	public String getEFeldName() {
		return feldName_;
	}
    
	public void setEFeldName(String feldName) {
		feldName_ = feldName;
	}
        
    /**
     * Description and content share the content_ field, so either setter overwrites the other's
     * value.
     */
    public String getEDescription() {
		return content_;
	}

    public void setEDescription(String descr) {
		this.content_ = descr;
	}

	public Element toElement(Document doc) {
		Element simple = doc.createElementNS(
				"http://reference.e-government.gv.at/namespace/notificationdata/20040510#", "b:TypSimple");

		// As with content, null is replaced in the field itself, so a later getter returns "".
		if (feldName_ == null) {
			feldName_ = "";
		}
		Bescheid.addStringElement(simple, doc, "b:Feldname", feldName_);			

		if (content_ == null) {
			content_ = "";
		}
		// Only the value is passed through normalizeText; the field name is written as stored.
		String formattedContent = Utils.normalizeText(content_);
		Bescheid.addStringElement(simple, doc, "b:Wert", formattedContent);
		
		return simple;
	}
	
	public void update(Element element) {
	    log_.debug("Updating simple eckdata:");
	    
	    try {
	        // Only the first matching text node counts; if none is found the field keeps its
	        // previous value.
	        Node feldname = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Feldname/text()");
	        if (feldname != null) {
	            log_.debug("Found Feldname node: " + feldname.getNodeValue());
	            feldName_ = feldname.getNodeValue();
	        }
	        Node wert = XPathAPI.selectSingleNode(element, 
	        									  "descendant-or-self::b:Wert/text()");
	        if (wert != null) {
	            log_.debug("Found Wert node: " + wert.getNodeValue());
	            content_ = wert.getNodeValue();
	        }	        
	    } catch (TransformerException e) {
	        // The failure is only logged, and a field name already read stays set.
	        log_.debug("Error while evaluating XPath expression: " + e.getMessage());
	    }
	} 
}
