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
	/**
	 * Delivery quality values are compared as exact, case-sensitive strings. For example, "RSa"
	 * and "RS" are different qualities. This value and DQ_NON_RSA form DQS_GV.
	 */
	public final static String DQ_RSA = "RSa";
	public final static String DQ_NON_RSA = "nonRSa";
	/**
	 * This value is in DQS only, not in DQS_GV or DQS_PRIVATE. A check against either subset
	 * rejects it, while a check against DQS accepts it.
	 */
	public final static String DQ_EINSCHREIBEN = "R";
	/**
	 * This value and the two RS variants below form DQS_PRIVATE, and all three are also in DQS.
	 */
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
	 * @param senderProfileID The sender's profile ID.
	 * @param senderKeyID The sender's key identifier.
	 * 
	 */
	public void setSenderData(String senderProfileID, String senderKeyID);
	
	/**
	 * Sets the same sender profile ID as the first argument of setSenderData(). Like all setters
	 * of this interface, call it before deliver().
	 */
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
	 * @param appDeliveryID The unique id for the keeper.
	 * @param deliveryQuality The delivery quality.
	 * @param requiresEncryption True if the document needs to be encrypted, false otherwise.
	 */
	public void setMetaData(String appDeliveryID, String deliveryQuality, boolean requiresEncryption);

	/**
	 * Sets Metadata of the delivery.
	 * @param appDeliveryID The unique id for the keeper.
	 * @param deliveryQuality The delivery quality.
	 * @param requiresEncryption True if the document needs to be encrypted, false otherwise.
	 * @param isPrivateDelivery True if the delivery is private, false otherwise.
	 */
	public void setMetaData(String appDeliveryID, String deliveryQuality, boolean requiresEncryption, boolean isPrivateDelivery);

	/**
	 * Generates a new AppDeliveryID and returns it.
	 * @return A new AppDeliveryID.
	 */
	public String generateAppDeliveryID() throws DeliveryException;
	

	/**
	 * Sets the XML document of the delivery request.
	 * @param xmlDoc The document.
	 * @param xmlProfileID The profile ID for the XML document.
	 */
	public void setXMLDocument(Element xmlDoc, String xmlProfileID);
	
	/**
	 * Sets the XML document of the delivery request.
	 * @param xmlDoc The document.
	 * @param fileName The name of the file.
	 * @param mimeType The mime type of the document.
	 * @param resultingMimeType The mime type of the payload document after signatures have been removed.
	 * @param signatureXPath The XPath expression specifying the signed part of the XML document.
	 * @param signatureStyleSheet XSL style sheet defining which part of the XML document is converted into a PDF file.
	 * @param previewStyleSheetFileName The file name of the preview style sheet.
	 * @param previewStyleSheet The preview style sheet.
	 */
	public void setXMLDocument(Element xmlDoc, String fileName, 
			String mimeType, String resultingMimeType, String signatureXPath, Element signatureStyleSheet,
			String previewStyleSheetFileName, Element previewStyleSheet);
	
	
	/**
	 * Adds a document to the delivery request.
	 * @param url The location of the file.
	 * @param fileName Name of the file.
	 * @param mimeType The files mime type.
	 * @param md5Checksum The MD5 checksum of the referenced document.
	 */
	public void addPayLoadDocumentReference(final String url, final String fileName, final String mimeType, final byte[] md5Checksum) throws ClientException;
	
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
