package asit.moa.client.status;

import asit.moa.client.Client;
import asit.moa.client.exception.ClientException;

/**
 * Asks the MOA-ZS status service (asit.moa.moazs.MOAZSStatusService) for the
 * status of a delivery.
 */
public interface StatusClient extends Client {

	/** The MZS delivery id to ask for. */
	public void setMZSID(String mzsId);

	/**
	 * Sends the status request to the status service at address.
	 * 
	 * @return a SuccessStatusResponseImpl or an ErrorStatusResponseImpl
	 */
	public StatusResponse sendStatusRequest(String address) throws ClientException;
}
