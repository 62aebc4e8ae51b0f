package asit.framework.servlet.notification;

import asit.framework.servlet.content.ContentFactory;
import asit.moa.client.ClientFactory;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;
import asit.moa.client.sign.CreateSignatureClient;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Element;

/**
 * Base of the pages that have a notification signed by MOA-SS: the signature
 * client is set up from the properties "signature.connectionUrl" and
 * "signature.keyIdentifier"; subclasses add the signature infos.
 */
public abstract class NotificationFactory extends ContentFactory {

	protected CreateSignatureClient signatureClient_ = null;

	public NotificationFactory(File messagePropertiesFile) throws IOException, ClientException {
		super(messagePropertiesFile);
		if (messageProperties_.getProperty("signature.connectionUrl") == null) {
			throw new NullPointerException("Property \"signature.connectionUrl\" is not set.");
		}
		if (messageProperties_.getProperty("signature.keyIdentifier") == null) {
			throw new NullPointerException("Property \"signature.keyIdentifier\" is not set.");
		}
		signatureClient_ = ClientFactory.getSignatureClient();
		signatureClient_.setKeyIdentifier(messageProperties_.getProperty("signature.keyIdentifier"));
	}

	/**
	 * Sends the signature request to MOA-SS.
	 * 
	 * @return the signed document (the content of the signature environment)
	 */
	protected Element createSignature() throws ClientException, RequestException {
		return signatureClient_.sendSignatureRequest(messageProperties_.getProperty("signature.connectionUrl"));
	}
}
