/*
 * Hands out newly created client and value objects for signing, verifying, status, ID and
 * delivery, and looks up delivery clients by type in a shared static table. Every static getter
 * first creates the single factory instance if none exists yet. That constructor is what registers
 * the three built-in delivery handlers, so the table fills on the first getter call.
 */
package asit.moa.client;

import asit.moa.client.deliver.DeliveryClient;
import asit.moa.client.deliver.DeliveryHandler;
import asit.moa.client.deliver.mail.MailDeliveryHandler;
import asit.moa.client.deliver.moazs.MOAZSDeliveryHandler;
import asit.moa.client.deliver.robot.RobotDeliveryHandler;
import asit.moa.client.exception.ClientException;
import asit.moa.client.id.MOAIDClient;
import asit.moa.client.id.MOAIDClientImpl;
import asit.moa.client.sign.CreateSignatureClient;
import asit.moa.client.sign.CreateSignatureClientImpl;
import asit.moa.client.sign.MetaInfo;
import asit.moa.client.sign.MetaInfoImpl;
import asit.moa.client.sign.SignReference;
import asit.moa.client.sign.SignReferenceImpl;
import asit.moa.client.sign.SingleSignatureInfo;
import asit.moa.client.sign.SingleSignatureInfoImpl;
import asit.moa.client.status.StatusClient;
import asit.moa.client.status.StatusClientImpl;
import asit.moa.client.verify.VerifySignatureClient;
import asit.moa.client.verify.VerifySignatureClientImpl;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient;

import java.util.Hashtable;

public class ClientFactory
{
	/**
	 * Created lazily by the first static getter. No getter reads it afterwards; only the side
	 * effect of constructing it matters.
	 */
	private static ClientFactory instance_ = null;
	/**
	 * Maps each handler's getType() value to the handler. It is static, so it is shared by every
	 * instance and outlives them.
	 */
	protected static Hashtable deliveryHandlers_ = new Hashtable();
	

	/**
	 * Registers the built-in handlers in this order, so a later one with the same type replaces an
	 * earlier one.
	 */
	protected ClientFactory()
	{
		registerDeliveryHandler(new MailDeliveryHandler());
		registerDeliveryHandler(new RobotDeliveryHandler());
		registerDeliveryHandler(new MOAZSDeliveryHandler());		
		
	}
	
	public synchronized void registerDeliveryHandler(DeliveryHandler handler)
	{
		if (handler == null)
			throw new NullPointerException("Handler must not be null.");
		// Hashtable.put replaces any handler already stored under the same type, so the last
		// registration wins. A null type is rejected by Hashtable itself.
		deliveryHandlers_.put(handler.getType(),handler);
	}
		
	public static synchronized CreateSignatureClient getSignatureClient() throws ClientException
	{
		if (instance_ == null)
			instance_ = new ClientFactory();
		return new CreateSignatureClientImpl();
	}

	public static synchronized StatusClient getStatusClient() throws ClientException
	{
		if (instance_ == null)
			instance_ = new ClientFactory();
		return new StatusClientImpl();
	}
	
	public static synchronized MOAIDClient getMOAIDClient() throws ClientException
	{
		if (instance_ == null)
			instance_ = new ClientFactory();
		return new MOAIDClientImpl();
	}

	public static synchronized VerifySignatureClient getVerifySignatureClient() throws ClientException
	{
		if (instance_ == null)
			instance_ = new ClientFactory();
		return new VerifySignatureClientImpl();
	}

	public static synchronized VerifyCMSSignatureClient getVerifyCMSSignatureClient()
	{
		if (instance_ == null)
			instance_ = new ClientFactory();
		return new VerifyCMSSignatureClient();
	}

	public static synchronized DeliveryClient getDeliveryClient(String type) throws ClientException
	{
		if (type == null)
			throw new NullPointerException("DeliveryType must not be null.");
		// The instance must exist before the lookup, or a first call would see an empty table and
		// fail.
		if (instance_ == null)
			instance_ = new ClientFactory();
		DeliveryHandler handler = (DeliveryHandler)deliveryHandlers_.get(type);
		// A missing handler and a handler returning null both end in the exception below. For
		// example, an unregistered type "fax" gives a null handler, then a null client, then
		// ClientException.
		DeliveryClient client = handler == null ? null : handler.getDeliveryClient();
		if (client == null)
			throw new ClientException("No delivery client of type " + type + " registered.");
		return client;
	}
	
	public static synchronized SignReference getSignReference()
	{
		if (instance_ == null)
			instance_ = new ClientFactory();
		return new SignReferenceImpl();
	}

	public static synchronized SingleSignatureInfo getSingleSignatureInfo()
	{
		if (instance_ == null)
			instance_ = new ClientFactory();
		
		return new SingleSignatureInfoImpl();
	}

	public static synchronized MetaInfo getMetaInfo(String mimeType,String description)
	{
		if (instance_ == null)
			instance_ = new ClientFactory();
		return (new MetaInfoImpl(mimeType,description));
	}
	
}
