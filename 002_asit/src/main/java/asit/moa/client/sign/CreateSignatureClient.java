package asit.moa.client.sign;

import asit.moa.client.Client;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;

import org.w3c.dom.Element;

public interface CreateSignatureClient extends Client
{
	public void setKeyIdentifier(String identifierType);

	/**
	 * Sets the URL of the webservice.
	 * @param address
	 */
	@Override
	public void setDefaultAddress( String address );


	public void setSingleSignatureInfos(SingleSignatureInfo[] infos);

	/**
	 * Sends the request to the WebService located at 'defaultAddress_'.
	 * @throws ClientException
	 * @throws RequestException
	 */
	public Element sendSignatureRequest() throws ClientException, RequestException ;

	/**
	 * Sends the request to the WebService located at 'address'.
	 * @param address
	 * @throws ClientException
	 * @throws RequestException
	 */
	public Element sendSignatureRequest( String address ) throws ClientException, RequestException;
	public Element sendSignatureRequest(String address, org.w3c.dom.Element request)  throws ClientException, RequestException ;
}
