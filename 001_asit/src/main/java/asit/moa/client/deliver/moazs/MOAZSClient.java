/*
 * Declares a delivery client and groups the qualifier strings it works with into sets. Setters
 * carry the request's parts: the server and its trusted CA, sender data, profile and key IDs,
 * receiver, metadata, an XML document and payload references. The sendDeliveryRequest overloads
 * submit the request and return a DeliveryResponse.
 */
package asit.moa.client.deliver.moazs;

import asit.moa.client.deliver.DeliveryClient;
import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.DeliveryException;

import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

public interface MOAZSClient extends DeliveryClient {
	
	public static final String DQ_RSA = "RSa";
	public static final String DQ_NON_RSA = "nonRSa";

	public static final String DQ_EINSCHREIBEN = "R";
	public static final String DQ_EINSCHREIBEN_EIGENHAENDIG = "R+";
	public static final String DQ_EINSCHREIBEN_MIT_RUECKSCHEIN = "RS";
	public static final String DQ_EINSCHREIBEN_MIT_RUECKSCHEIN_EIGENHAENDIG = "RS+";

	/**
	 * Groups DQ_RSA and DQ_NON_RSA; contains on this set matches only the exact, case-sensitive
	 * strings.
	 */
	public static final Set DQS_GV = new HashSet(Arrays.asList(new String[] {
		DQ_RSA, DQ_NON_RSA
	}));

	/**
	 * Holds three of the four DQ_EINSCHREIBEN constants; the plain DQ_EINSCHREIBEN value "R" is
	 * not listed here and appears only in DQS.
	 */
	public static final Set DQS_PRIVATE = new HashSet(Arrays.asList(new String[] {
		DQ_EINSCHREIBEN_EIGENHAENDIG,
		DQ_EINSCHREIBEN_MIT_RUECKSCHEIN,
		DQ_EINSCHREIBEN_MIT_RUECKSCHEIN_EIGENHAENDIG
	}));

	/**
	 * Union of all six qualifier constants, so it holds every member of DQS_GV and DQS_PRIVATE
	 * plus DQ_EINSCHREIBEN.
	 */
	public static final Set DQS = new HashSet(Arrays.asList(new String[] {
		DQ_RSA, DQ_NON_RSA,
		DQ_EINSCHREIBEN, DQ_EINSCHREIBEN_EIGENHAENDIG,
		DQ_EINSCHREIBEN_MIT_RUECKSCHEIN,
		DQ_EINSCHREIBEN_MIT_RUECKSCHEIN_EIGENHAENDIG
	}));
	
	public void setServer(String server, X509Certificate trustedServerCA) throws ClientException;
	
	public void setSenderData(String postalcode, String postalAddress);
	public void setSenderProfileID(String profileID);
	public void setKeyIdentifier(String keyID);
	public void setReceiver(Adressat to);
	public void setMetaData(String key, String value, boolean critical);
	public void setMetaData(String key, String value, boolean critical, boolean encrypted);
	public String generateAppDeliveryID() throws DeliveryException;

	public void setXMLDocument(Element dataContainer, String identifier);
	public void setXMLDocument(Element dataContainer, String identifier, String engineID, String docType, String refTransType, Element transformations, String refTransEncoding, Element refTransParameters);
	
	
	public void addPayLoadDocumentReference(String name, String description, String type, byte[] content) throws ClientException;

	/**
	 * Overloads differ in what they take: a qualifier alone, a qualifier with a test input stream,
	 * a qualifier with a prebuilt DOM request element, or nothing at all.
	 */
	public DeliveryResponse sendDeliveryRequest(String deliveryQualifier) throws ClientException;;
	public DeliveryResponse sendDeliveryRequest(String deliveryQualifier, InputStream testStream) throws ClientException;;
	public DeliveryResponse sendDeliveryRequest(String deliveryQualifier, Element deliveryRequest) throws ClientException;;

	public DeliveryResponse sendDeliveryRequest() throws ClientException;;

}
