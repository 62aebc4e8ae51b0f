package asit.moa.client.deliver.moazs;

import asit.moa.client.deliver.DeliveryClient;
import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.DeliveryException;

import iaik.x509.X509Certificate;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * This interface represents a client for using an
 * MZS implementation for delivery within a MOA service.
 * The certificate for querying the MZS can be set by the <code>setServer</code> method.
 * All setter methods of this interface must be called before <code>deliver</code> is invoked.
 */
public interface MOAZSClient extends DeliveryClient {
	public final static String DQ_RSA = "RSa";
	public final static String DQ_NON_RSA = "nonRSa";
	public final static String DQ_EINSCHREIBEN = "R";
	public final static String DQ_EINSCHREIBEN_EIGENHAENDIG = "R+";
	public final static String DQ_EINSCHREIBEN_MIT_RUECKSCHEIN = "RS";
	public final static String DQ_EINSCHREIBEN_MIT_RUECKSCHEIN_EIGENHAENDIG = "RS+";
	
	/**
	 * Set of all delivery qualities provided by the gv zustelldienst.
	 */
	public final static java.util.Set DQS_GV = new java.util.HashSet(java.util.Arrays.asList(new String[] { 
			DQ_RSA, DQ_NON_RSA
	 }));
	
	/**
	 * Set of all delivery qualities provided by commercial delivery services.
	 */
	public final static java.util.Set DQS_PRIVATE = new java.util.HashSet(java.util.Arrays.asList(new String[] { DQ_EINSCHREIBEN_EIGENHAENDIG, 
			DQ_EINSCHREIBEN_MIT_RUECKSCHEIN, DQ_EINSCHREIBEN_MIT_RUECKSCHEIN_EIGENHAENDIG }));

	/**
	 * Set of all delivery qualities.
	 */
	public final static java.util.Set DQS = new java.util.HashSet(java.util.Arrays.asList(new String[] { 
			DQ_RSA, DQ_NON_RSA,
			DQ_EINSCHREIBEN, DQ_EINSCHREIBEN_EIGENHAENDIG, 
			DQ_EINSCHREIBEN_MIT_RUECKSCHEIN, DQ_EINSCHREIBEN_MIT_RUECKSCHEIN_EIGENHAENDIG }));
	/**
	 * This has to be called before <code>deliver()</code>, and sets the URL of the MZS and 
	 * the certificate which is needed to query the MZS.
	 * @param url The URL of the MZS
	 * @param serverCertificate The certificate of the MZS
	 * @exception ClientException The server could not be set
	 */
	public void setServer(String url, X509Certificate serverCertificate)
		throws ClientException;

	/**
	 * Sets data specific to the delivery application.
	 * @param key Key of the application related information.
	 * @param value Textual value of the application related information.
	 * 
	 */
	public void setSenderData(String key, String value);
	
	public void setSenderProfileID(String id);

	/**
	 * Sets the key identifier for the sender of the delivery.
	 * @param id Key identifier 
	 */
	public void setKeyIdentifier(String id);
	
	/**
	 * Sets the addressing information for the receiver of this delivery request.
	 * @param receiver Addressing information
	 */
	@Override
	public void setReceiver(Adressat receiver);

	/**
	 * Sets data specific to the receiver.
	 * @param key Key of the adresse related information.
	 * @param value Textual value of the key.
	 * @param forceAddingChildElement Forces the insertion of the key-value pair as child element.
	 */
	public void setMetaData(String key, String value, boolean forceAddingChildElement);

	/**
	 * Sets Metadata of the delivery.
	 * @param key Key of the metadata.
	 * @param value Value of the metadata key.
	 * @param xmlValue Indicates if the value is an xml-document.
	 * @param forceAddingChildElement Forces the insertion of the key-value pair as child element.
	 */
	public void setMetaData(String key, String value, boolean xmlValue, boolean forceAddingChildElement);

	/**
	 * Generates a new AppDeliveryID and returns it.
	 * @return A new AppDeliveryID.
	 */
	public String generateAppDeliveryID() throws DeliveryException;
	

	/**
	 * Sets the XML document of the delivery request.
	 * @param doc The document.
	 * @param mimeType The mime type of the document.
	 */
	public void setXMLDocument(Element doc, String mimeType);
	
	/**
	 * Sets the XML document of the delivery request.
	 * @param doc template document
	 * @param mimeType The mime type of the document.
	 * @param det default key
	 * @param att link key
	 * @param typ type key
	 * @param addData data 
	 * @param requestIdentifier requrestId 
	 * @param addresseeIdentifier adrId 
	 */
	public void setXMLDocument(Element doc, String mimeType, 
			String det, String att, String typ, Element addData,
			String requestIdentifier, Element addresseeIdentifier);
	
	
	/**
	 * Adds a document to the delivery request.
	 * @param documentID ID of the document.
	 * @param mimeType The files mime type.
	 * @param name Name of the file.
	 * @param data Content of the file.
	 */
	public void addPayLoadDocumentReference(final String documentID, final String mimeType, final String name, final byte[] data) throws ClientException;
	
	/**
	 * Sends the delivery request to the given address.
	 * @param mzsURL The URL of the MZS.
	 */
	public DeliveryResponse sendDeliveryRequest(String mzsURL) throws ClientException;
	/**
	 * Sends the given delivery order 
	 * @param mzsURL The URL of the MZS
	 * @param orderInputStream The delivery order
	 */
	public DeliveryResponse sendDeliveryRequest(String mzsURL, InputStream orderInputStream) throws ClientException;
	/**
	 * Sends the given delivery order 
	 * @param mzsURL The URL of the MZS
	 * @param orderElement The delivery order
	 */
	public DeliveryResponse sendDeliveryRequest(String mzsURL, Element orderElement) throws ClientException;
	
	
	/**
	 * Sends the delivery request.
	 */
	public DeliveryResponse sendDeliveryRequest() throws ClientException;
}
