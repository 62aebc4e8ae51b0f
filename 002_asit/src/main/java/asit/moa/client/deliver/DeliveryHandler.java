/*
 * Links a delivery type name to the client that carries out that delivery.
 */
package asit.moa.client.deliver;

import asit.moa.client.exception.ClientException;

public interface DeliveryHandler {
    public String getType();
    public DeliveryClient getDeliveryClient() throws ClientException;
}
