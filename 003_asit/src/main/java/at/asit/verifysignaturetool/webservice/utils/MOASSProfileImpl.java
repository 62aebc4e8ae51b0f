package at.asit.verifysignaturetool.webservice.utils;

import asit.moa.client.exception.ClientException;
import asit.moa.client.sign.CreateSignatureClient;

import at.asit.verifysignaturetool.config.Configuration;
import asit.moa.client.ClientFactory;
import at.iaik.commons.moa.profile.MOASSProfile;

import org.apache.log4j.Logger;

/**
 * @see MOASSProfile
 */
public class MOASSProfileImpl implements MOASSProfile {

	private Logger log = Logger.getLogger(MOASSProfileImpl.class);

	/**
	 * Key string for the Connection Url.
	 */
	private static final String CONNECTION_URL_KEY = "connection.url";

	/**
	 * Key string for the service uri.
	 */
	private static final String SERVICE_URI_KEY = "service.uri";

	/**
	 * Key string for the Key Identifier used for the MOA Signatur Service
	 * Client.
	 */
	private static final String KEY_IDENTIFIER = "key.idendifier";

	/**
	 * The MOASS Connection Url.
	 */
	private String connectionUrl = Configuration
			.getMOASSConfiguration(CONNECTION_URL_KEY);

	/**
	 * The MOA Service Uri.
	 */
	private String serviceUri;

	/**
	 * The key identifier for the MOA Signature Service.
	 */
	private String keyidentifier = Configuration
			.getMOASSConfiguration(KEY_IDENTIFIER);

	/**
	 * Contructor.
	 * 
	 */
	public MOASSProfileImpl() {
		serviceUri = Configuration.getMOASPConfiguration(SERVICE_URI_KEY);

		log.debug("MOASS profile: " + this.toString());
	}

	/**
	 * @return the MOASS connection url
	 */
	public String getConnectionUrl() {
		return connectionUrl;
	}

	/**
	 * @return the MOA service uri
	 */
	public String getServiceUri() {
		return serviceUri;
	}

	/**
	 * @param value
	 *            the MOASS connection url
	 */
	public void setConnectionUrl(String value) {
		this.connectionUrl = value;
	}

	/**
	 * @param value
	 *            the MOA service uri
	 */
	public void setServiceUri(String value) {
		this.serviceUri = value;
	}

	/**
	 * @return the key identifier for the MOA Signature Service
	 */
	public String getKeyIdentifier() {
		return keyidentifier;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CreateSignatureClient getMOASSClient() {

		CreateSignatureClient client = null;
		try {
			client = ClientFactory.getSignatureClient();
			client.setKeyIdentifier(keyidentifier);
			client.setDefaultAddress(connectionUrl);
		} catch (ClientException e) {
			log.error(e);
		}

		return client;
	}

	/**
	 * @param value
	 *            the key identifier for the MOA Signature Service
	 */
	public void setKeyIdentifier(String value) {
		this.keyidentifier = value;
	}

	/**
	 * To String method implementation.
	 * 
	 * @return the object as string representation
	 */
	@Override
	public String toString()

	{
		StringBuffer buffer = new StringBuffer();

		buffer.append(CONNECTION_URL_KEY).append("=").append(connectionUrl);
		buffer.append(", ").append(KEY_IDENTIFIER).append("=")
				.append(keyidentifier);
		buffer.append(", ").append(SERVICE_URI_KEY).append("=")
				.append(serviceUri);

		return buffer.toString();
	}

}
