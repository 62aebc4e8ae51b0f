/*
 * Supplies e-mail delivery under the type key "mail", handing out a MailDeliveryClient when one is
 * requested.
 */
package asit.moa.client.deliver.mail;

import asit.moa.client.deliver.DeliveryClient;
import asit.moa.client.deliver.DeliveryHandler;
import asit.moa.client.exception.ClientException;

/**
 * Handler for the E-Mail Delivery
 */
public class MailDeliveryHandler implements DeliveryHandler {

	@Override
	public String getType() {
		return "mail";
	}

	@Override
	public DeliveryClient getDeliveryClient() throws ClientException {
		// Each call builds a new client, so callers never share one instance.
		return new MailDeliveryClient();
	}
}
