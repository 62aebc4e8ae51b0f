package asit.moa.client.deliver.moazs;

import asit.common.Utils;
import asit.moa.client.exception.ClientException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *         The abstract base class for all delivery responses. It implements
 *         some common functionalites, so you don't need to write all these
 *         methods again.
 *
 */
public abstract class AbstractDeliveryResponse implements DeliveryResponse {
	/**
	 * rawDocument contains the complete XML Document as recived from the MZS. 
	 */
	protected org.w3c.dom.Element rawDocument_ = null;
	
	/** Get the raw data Element from the online mzs.
	 * 
	 * @return raw element
	 */
	public org.w3c.dom.Element getRawData(){
		return rawDocument_;
	}
	
	/**
	 * Sets the raw data element from the mzs.
	 * @param rawDataElement
	 */
	public void setRawData(final org.w3c.dom.Element rawDataElement){
		this.rawDocument_ = rawDataElement;
	}
	
	
		
	/** The appDeliveryID given to the response. */
	protected String appDeliveryID_ = null;
	
	/** The mzsDeliveryID given to the response. */
	protected String mzsDeliveryID_ = null;
	
	/**
	 * Creates an DeliveryResponse instance.
	 * @param appDeliveryID The appDeliveryID. Must not be <code>null</code>.
	 * @param mzsDeliveryID The mzsDeliveryID. Must not be <code>null</code>.
	 * @exception NullPointerException Thrown if you tried to give appDeliveryID or mzsDeliveryID null.
	 */
	public AbstractDeliveryResponse(String appDeliveryID, String mzsDeliveryID) {
		// After construction both IDs are never null, which getMZSDeliveryID() relies on when it
		// calls startsWith().
		if(appDeliveryID == null)
			throw new NullPointerException("AppDeliveryID must not be null.");
		if(mzsDeliveryID == null)
			throw new NullPointerException("MZSDeliveryID must not be null.");
		this.appDeliveryID_ = appDeliveryID;
		this.mzsDeliveryID_ = mzsDeliveryID;
	}
	
	/** Implementation of the {@link DeliveryResponse#getAppDeliveryID()} method.  */
	@Override
	public String getAppDeliveryID() {
		return this.appDeliveryID_;
	}

	/**
	 * Implementation of the {@link DeliveryResponse#getMZSDeliveryID()} method.
	 * Strips the "MZS" ID prefix.
	 */
	@Override
	public String getMZSDeliveryID() {
		// The prefix check is case-sensitive. Example: "MZS4711" returns "4711", while "mzs4711"
		// and "4711" are returned unchanged.
		if(mzsDeliveryID_.startsWith("MZS"))
			return mzsDeliveryID_.substring(3);
		
		return mzsDeliveryID_;
	}
	
	/**
	 * Cretes an empty DeliveryResponse element in the
	 * "http://reference.e-government.gv.at/namespace/moazs10/app2mzs#"
	 * namespace with the pre declared ns1.
	 * @return Element DeliveryResponse Root Element
	 * @exception ClientException Exception creating the Document
	 */
	@Override
	public Element getElement() throws ClientException {
		try {
			// The root is never appended to the document, so callers receive a detached element
			// owned by a new document.
			Document doc = Utils.createEmptyDocumentNS();
			// Created with createElement rather than createElementNS, so the namespace exists only
			// as the explicit xmlns:ns1 attribute set next.
			Element root = doc.createElement("ns1:DeliveryResponse");
			root.setAttribute("xmlns:ns1", "http://reference.e-government.gv.at/namespace/moazs10/app2mzs#");
			return root;
		} catch(Exception e) {
			// Every failure while building the document is wrapped, so callers only need to handle
			// ClientException.
			throw new ClientException(e);
		}
	}

}
