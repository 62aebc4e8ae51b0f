package at.asit.verifysignaturetool.profile;

import asit.moa.client.ClientFactory;
import asit.moa.client.exception.ClientException;
import asit.moa.client.verify.VerifySignatureClient;

import at.asit.verifysignaturetool.config.Configuration;
import at.iaik.commons.moa.profile.MOASPProfile;

import org.apache.log4j.Logger;

/**
 * MOA-SP profile holding the connection parameters of the signature
 * verification service.
 */
public class MOASPProfileImpl implements MOASPProfile {
  /**
   * Logger for this class.
   */
  private Logger log = Logger.getLogger(getClass());

  /** The Constant TRUSTPROFILE_ID_KEY. */
  private static final String TRUSTPROFILE_ID_KEY = "trustprofile.id";
  /** The Constant CONNECTION_URL_KEY. */
  private static final String CONNECTION_URL_KEY = "connection.url";
  /** The Constant SERVICE_URI_KEY. */
  private static final String SERVICE_URI_KEY = "service.uri";

  /** The connection url. */
  private String connectionUrl;

  /** The trust profile id. */
  private String trustProfileId;

  /** The service uri. */
  private String serviceUri;

  /**
   * Returns the VerifySignatureClient for this profile.
   * <p>
   *
   * @return the VerifySignatureClient object.
   */
  public VerifySignatureClient getMOASPClient()
  {
    VerifySignatureClient client = null;
    try {
      client = ClientFactory.getVerifySignatureClient();
      client.setDefaultAddress(connectionUrl);
      client.setTrustProfileID(trustProfileId);
    } catch (ClientException clientException) {
      log.error(clientException);
    }
    return client;
  }

  /**
   * Gets the trust profile id.
   * <p>
   *
   * @return the trust profile id
   */
  public String getTrustProfileId() {
    return trustProfileId;
  }

  /**
   * Sets the trust profile id.
   * <p>
   *
   * @param trustProfileId the new trust profile id
   */
  public void setTrustProfileId(String trustProfileId) {
    this.trustProfileId = trustProfileId;
  }

  /**
   * Gets the connection url.
   * <p>
   *
   * @return the connection url
   */
  public String getConnectionUrl() {
    return connectionUrl;
  }

  /**
   * Gets the service uri.
   * <p>
   *
   * @return the service uri
   */
  public String getServiceUri() {
    return serviceUri;
  }

  /**
   * Sets the connection url.
   * <p>
   *
   * @param connectionUrl the new connection url
   */
  public void setConnectionUrl(String connectionUrl) {
    this.connectionUrl = connectionUrl;
  }

  /**
   * Sets the service uri.
   * <p>
   *
   * @param serviceUri the new service uri
   */
  public void setServiceUri(String serviceUri) {
    this.serviceUri = serviceUri;
  }

  /**
   * Instantiates a new mOASP profile impl. Initially tries to get connection
   * parameters from configuration (provided at application setup).
   */
  public MOASPProfileImpl() {

    this.connectionUrl = Configuration.getMOASPConfiguration(CONNECTION_URL_KEY);
    this.trustProfileId = Configuration.getMOASPConfiguration(TRUSTPROFILE_ID_KEY);
    this.serviceUri = Configuration.getMOASPConfiguration(SERVICE_URI_KEY);
    log.debug("MOASP profile: " + toString());
  }

  /**
   * Returns a representation of this class' contents.
   * <p>
   *
   * @return The string representation of the class' contents.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(CONNECTION_URL_KEY).append("=").append(connectionUrl);
    buffer.append(", ").append(TRUSTPROFILE_ID_KEY).append("=")
        .append(trustProfileId);
    buffer.append(", ").append(SERVICE_URI_KEY).append("=").append(serviceUri);

    return buffer.toString();
  }

}
