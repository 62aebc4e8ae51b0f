/*
 * Builds the XML reply for a partially successful delivery: getElement takes the root element from
 * the superclass and appends an ns1:PartialSuccess child. That child holds ns1:AppDeliveryID
 * followed by ns1:MZSDeliveryID, filled from the inherited ID fields. getType returns the label
 * PartialSuccess.
 */
package asit.moa.client.deliver.moazs;

import asit.moa.client.exception.ClientException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PartialSuccessDeliveryResponse extends AbstractDeliveryResponse {
    public PartialSuccessDeliveryResponse(String appDeliveryID, String mzsDeliveryID) {
        super(appDeliveryID, mzsDeliveryID);
    }

    public String getType() {
        return "PartialSuccess";
    }

    public Element getElement() throws ClientException {
        Element root = super.getElement();
        Document doc = root.getOwnerDocument();
        
        Element partialSuccess = doc.createElement("ns1:PartialSuccess");
        root.appendChild(partialSuccess);
        
        // ns1:AppDeliveryID
        Element appid = doc.createElement("ns1:AppDeliveryID");
        // A null ID still yields the element, just empty, so both ID children are always present
        // in this order.
        if (appDeliveryID_ != null) {
            appid.appendChild(doc.createTextNode(appDeliveryID_));
        }
        partialSuccess.appendChild(appid);
        
        // ns1:MZSDeliveryID
        Element mzsid = doc.createElement("ns1:MZSDeliveryID");
        if (mzsDeliveryID_ != null) {
            mzsid.appendChild(doc.createTextNode(mzsDeliveryID_));
        }
        partialSuccess.appendChild(mzsid);
        
        return root;
    }

}
