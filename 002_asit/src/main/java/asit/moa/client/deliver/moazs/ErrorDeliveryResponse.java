package asit.moa.client.deliver.moazs;

import asit.moa.client.exception.ClientException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reperesents an "Error" Delivery Response.
 */
public class ErrorDeliveryResponse extends AbstractDeliveryResponse {

	/** Code of the error. Was set with the constructor. */
	protected String code_ = null; 
	
	/** Text of the error. Was set with the constructor.*/
	protected String text_ = null;
	
	/** ID of the file(s) causing the error. Was set with the constructor. */
	protected String documentReference_ = null;
	
	/**
	 * Get the code of the Delivery
	 * @return The Code
	 */
	public String getCode() {
		return this.code_;
	}
	
	/**
	 * Gets the reference of the document causing the error
	 * @return Reference
	 */
	public String getDocumentReference() {
		return this.documentReference_;
	}
	
	/**
	 * Get the Error text
	 * @return The error text
	 */
	public String getText() {
		return this.text_;
	}
	
	/**
	 * Creates an ErrorDeliveryResponse instance.
	 * @param appDeliveryID The appDeliveryID. Must not be <code>null</code>.
	 * @param mzsDeliveryID The mzsDeliveryID. Must not be <code>null</code>.
	 * @param code The Code. Must not be <code>null</code>.
	 * @param text The Error Text. Must not be <code>null</code>.
	 * @param documentReference This value is optional. When you supply a <code>null</code> value here,
	 * the File element stays empty.
	 */
	public ErrorDeliveryResponse(String appDeliveryID, String mzsDeliveryID,
			String code, String text, String documentReference ) {
		 super(appDeliveryID, mzsDeliveryID);
		 if(code == null)
		 	throw new NullPointerException("Code must not be null.");
		 if(text == null)
		 	throw new NullPointerException("Text must not be null.");
		 this.code_ = code;
		 this.text_ = text;
		 this.documentReference_ = documentReference;
	 }
	
	/**
	 * @return "Error"
	 */
	@Override
	public String getType() {
		return "Error";
	}
	/**
	 * Creates the Error DeliveryResponse Document
	 * @return Element DeliveryResponse Root Element
	 * @exception ClientException Exception creating the Document
	 */
	@Override
	public Element getElement() throws ClientException {
		Element root = super.getElement();
		Document doc = root.getOwnerDocument();
		Element error = doc.createElement("ns1:Error");
		root.appendChild(error);
		
		Element appid = doc.createElement("ns1:AppDeliveryID");
		if(this.appDeliveryID_ != null)
			appid.appendChild(doc.createTextNode(this.appDeliveryID_));		
		error.appendChild(appid);
		
		Element mzsid = doc.createElement("ns1:MZSDeliveryID");
		if(this.mzsDeliveryID_ != null)
			mzsid.appendChild(doc.createTextNode(this.mzsDeliveryID_));		
		error.appendChild(mzsid);
		
		Element code = doc.createElement("ns1:Code");
		if(this.code_ != null)
			code.appendChild(doc.createTextNode(this.code_));		
		error.appendChild(code);
		
		Element text = doc.createElement("ns1:Text");
		if(this.text_ != null)
			text.appendChild(doc.createTextNode(this.text_));		
		error.appendChild(text);
		
		Element docref = doc.createElement("ns1:File");
		if(this.documentReference_ != null)
			docref.appendChild(doc.createTextNode(this.documentReference_));
		error.appendChild(docref);
		
		return root;
	}
	
	
}
