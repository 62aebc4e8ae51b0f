/*
 * Read-only contract exposing a response's type string, two ID strings and a DOM element.
 */
package asit.moa.client.deliver.moazs;

import asit.moa.client.exception.ClientException;

import org.w3c.dom.Element;

public interface DeliveryResponse {
	
	public String getType();
	public String getAppDeliveryID();
	public String getMZSDeliveryID();
	
	/**
	 * Implementations may signal failure to produce the element with ClientException.
	 */
	public Element getElement() throws ClientException;

}
