/*
 * Defines a delivery handler for the type string "robot" whose only job is to hand out
 * RobotDeliveryClient instances on request.
 */
package asit.moa.client.deliver.robot;

import asit.moa.client.deliver.DeliveryClient;
import asit.moa.client.deliver.DeliveryHandler;
import asit.moa.client.exception.ClientException;

public class RobotDeliveryHandler implements DeliveryHandler
{
	
	public RobotDeliveryHandler()
	{
	}
			
	/*
	 * (non-Javadoc)
	 * @see asit.moa.client.deliver.DeliveryHandler#getType()
	 */
	@Override
	public String getType() {
		return "robot";
	}

	/*
	 * (non-Javadoc)
	 * @see asit.moa.client.deliver.DeliveryHandler#getDeliveryClient()
	 */
	@Override
	public DeliveryClient getDeliveryClient() throws ClientException {
			// Each call builds a separate client, and the handler keeps no state, so no client is
			// cached or shared between callers.
			return new RobotDeliveryClient();
	}

}
