package asit.moa.client.verify;

import asit.moa.client.Client;
import asit.moa.client.exception.ClientException;

import java.io.InputStream;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * This interface defines the operations that can be performed with the 
 * VerifySignatureClient.
 */
public interface VerifySignatureClient extends Client {
	
	/**
	 * Sets the parameter for"Date" for the XMLSignatureRequest
	 * @param date
	 */
	public void setDate(Date date);

	/**
	 * Sets the parameter for"ExtendedValidation" for the XMLSignatureRequest
	 * @param extendetdValidation
	 */
	public void setExtendedValidation(boolean extendetdValidation);

	/**
	 * Initializes the signature verification client with a signature structure 
	 * to be verified.
	 * <p>
	 * If you call this method, the XML document found in the given DOM element
	 * is sent to the MOA signature service for signature verification.
	 * <p>
	 * If you want to check the manifest of the given signature structure, you
	 * have to notify the client about additional references and multiple 
	 * objects.  You can do so, calling the {@link #addAdditionalReference(String, InputStream) 
	 * addAdditionalReference} method.
	 * 
	 * @param envelope
	 * 	the signature structure to be verified.
	 */
	public void setContent(Element envelope);
	
	/**
	 * Initializes the signature verification client with a signature structure 
	 * to be verified.
	 * <p>
	 * If you call this method, the XML document given as byte array is 
	 * sent to the MOA signature service for signature verification.
	 * 
	 * @param envelope
	 * 	the signature structure to be verified.
	 */
	void setContent(byte[] envelope) throws ClientException;
	
	/**
	 * Sets the location to the detached signature.
	 * The verify part will first read the detached signature from this location
	 * and then verify the signature together with the Content set with
	 * setContent(Element envelope)
	 *  
	 * @param signatureLocation
	 * 			the location of the detached signature.
	 */
	void setSignatureLocation(String signatureLocation);
	
	
	/**
	 * Sets the trust profile ID to be used for certificate verification.
	 * 
	 * @param trustProfileId
	 * 	the trust profile.
	 */
	void setTrustProfileID(String trustProfileId);
	
	/**
	 * Specifies additional references inside the enveloping signature file.  
	 * <p>
	 * References are addressed by the URI, e.g. "#mimetype", and data is 
	 * provided as an input stream.
	 * 
	 * @param uri	the reference URI
	 * @param data	the reference data
	 */
	void addAdditionalReference(String uri, InputStream data) throws ClientException;
	
	/**
	 * Sets an additional namespace. These namespaces are added to the &lt;Transform&gt;
	 * element in the &lt;Reference&gt; for the corresponding resource.
	 * 
	 * @param prefix	the namespace prefix.
	 * @param namespace	
	 * 			the namespace identifier
	 */
	void addAdditionalNamespace(String prefix, String namespace);
	
	/**
	 * Whether to return additional information contained in the
	 * VerifyXMLSignatureResponse with the result of the signature verification. 
	 * @param returnHashInputData
	 */
	public void setReturnHashInputData(boolean returnHashInputData);

	
	/**
	 * Sends the verification request to the MOA signature service at
	 * the given address.
	 * 
	 * @param address 
	 * 	the URL of the MOA signature service.
	 * @return 
	 * 	an object encapsulating the result of the signature verification.
	 */
	public VerifyResult sendVerifyRequest(String address) throws ClientException;

	/**
	 * Sends the verification request to the MOA signature service.
	 * 
	 * @return 
	 * 	an object encapsulating the result of the signature verification.
	 */
	public VerifyResult sendVerifyRequest() throws ClientException;
	
}
