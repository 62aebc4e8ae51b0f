package asit.moa.client.id;

import asit.moa.client.Client;
import asit.moa.client.exception.ClientException;

public interface MOAIDClient extends Client {

	/**
	 * Method setSAMLArtifact.
	 * @param base64EncodedSamlArtifact String
	 */
	public void setSAMLArtifact(String base64EncodedSamlArtifact);
	
	/**
	 * Method getAuthenticationData.
	 * @param address String
	 * @return MOAIDPrincipal
	 * @throws ClientException
	 */
	public MOAIDPrincipal getAuthenticationData(String address) throws ClientException ;

	/**
	 * Method getAuthenticationData.
	 * @return MOAIDPrincipal
	 * @throws ClientException
	 */
	public MOAIDPrincipal getAuthenticationData() throws ClientException ;

	
}
