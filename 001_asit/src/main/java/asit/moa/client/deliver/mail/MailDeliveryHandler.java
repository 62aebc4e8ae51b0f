/*
 * Names the mail delivery channel with the type key "mail" and returns a new MailDeliveryClient on
 * each getDeliveryClient call.
 */
package asit.moa.client.deliver.mail;

import asit.moa.client.deliver.DeliveryClient;
import asit.moa.client.deliver.DeliveryHandler;
import asit.moa.client.exception.ClientException;

public class MailDeliveryHandler implements DeliveryHandler  {

	public String getType() {
		return "mail";
	}

	public DeliveryClient getDeliveryClient() throws ClientException {
		return new MailDeliveryClient();
	}

}
