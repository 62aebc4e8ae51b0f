/*
 * Builds the XML reply for a successful delivery in the same shape as the partial-success reply,
 * except that the wrapper element is ns1:Success. getElement asks the superclass for the root,
 * appends the wrapper, then adds AppDeliveryID followed by MZSDeliveryID.
 */
package asit.moa.client.deliver.moazs;

import asit.moa.client.exception.ClientException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SuccessDeliveryResponse extends AbstractDeliveryResponse {
    public SuccessDeliveryResponse(String appDeliveryID, String mzsDeliveryID) {
        super(appDeliveryID, mzsDeliveryID);
    }

    public String getType() {
        return "Success";
    }


    public Element getElement() throws ClientException {
        Element root = super.getElement();
        Document doc = root.getOwnerDocument();
        
        Element success = doc.createElement("ns1:Success");
        root.appendChild(success);
        
        Element appid = doc.createElement("ns1:AppDeliveryID");
        if (appDeliveryID_ != null) {
            appid.appendChild(doc.createTextNode(appDeliveryID_));
        }
        success.appendChild(appid);
        
        Element mzsid = doc.createElement("ns1:MZSDeliveryID");
        // A null ID leaves the element empty instead of omitting it.
        if (mzsDeliveryID_ != null) {
            mzsid.appendChild(doc.createTextNode(mzsDeliveryID_));
        }
        success.appendChild(mzsid);
        
        // The caller gets the root, not the Success child.
        return root;
    }
}
