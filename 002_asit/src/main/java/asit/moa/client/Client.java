package asit.moa.client;

import asit.moa.client.exception.ClientException;

import java.io.InputStream;

import javax.net.ssl.SSLSocketFactory;

import org.w3c.dom.Element;

/**
 * Interface for all request preparation clients.
 * 
 * 
 */
public interface Client
{
  
  /**
   * Generates a request element for the implementing Client.
   * 
   * @return Element request element.
   * @throws ClientException
   */
  public Element getRequest() throws ClientException;
  
  /**
   * Sends the request document to <code>address</code> and returns the parsed
   * result document.
   * <p>
   * Calls <code>getRequest()</code> and <code>sendRequest(String address, Element request)</code>
   * underneath.
   * 
   * @param address String address to connect to.
   * @return Element This is the document element of the parsed document. 
   * @throws ClientException
   */
  public Element sendRequest(String address) throws ClientException;
 
  /**
   * Reads data from <code>is</code> and sends it to <code>address</code>.
   * <p>
   * The content type is set to <b>text/xml</b>.
   *
   * @param address String as address to connect to.
   * @param is <code>InputStream</code> as content to send.
   * @return Element This is the document element of the parsed document. 
   * @throws ClientException
   */
  public Element sendRequest(String address, InputStream is)
      throws ClientException;  
  
  public void setSSLSocketFactory(SSLSocketFactory factory);
  
  public void setSSLTrustStore(String fileLocation, String password, String type);
  
  public void setClientAuthStore(String fileLocation, String password);
  
  public void setHostNameVerifierEnabled(boolean value);
  
  /**
   * Sets the default URL to connect to as a String.
   * <p> This URL will be used if no address is passed directly to the <code>sendRequest()</code> 
   * method.
   * 
   * @param address
   */  
  public void setDefaultAddress(String address);
}
