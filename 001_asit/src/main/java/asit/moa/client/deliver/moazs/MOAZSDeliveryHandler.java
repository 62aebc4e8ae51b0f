/*
 * Registers the "moazs" delivery type and returns a new MOAZSClientImpl, with its own empty
 * request state, on each getDeliveryClient call.
 */
package asit.moa.client.deliver.moazs;

import asit.moa.client.deliver.DeliveryClient;
import asit.moa.client.deliver.DeliveryHandler;
import asit.moa.client.exception.ClientException;

public class MOAZSDeliveryHandler
	implements DeliveryHandler
{
	public MOAZSDeliveryHandler()
	{
		super();
	}

	public String getType()
	{
		return "moazs";
	}

	public DeliveryClient getDeliveryClient()
		throws ClientException
	{
		return new MOAZSClientImpl();
	}
}
