package asit.moa.client;

import asit.common.Utils;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;

import com.sun.net.ssl.HttpsURLConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Superclass for all request preparation clients.
 * The clients create request elements and provide interfaces for sending them using HTTP connections
 * and parsing the received content into a Document.
 */

public abstract class AbstractClient implements Client
{
  /**
   * Created by the constructor and replaced by getSOAPBody on every send.
   */
  protected Document doc_ = null;
  protected String keyIdentifier_ = null;
  protected String defaultAddress_ = null;
  static Log logger_ =
    LogFactory.getLog(AbstractClient.class.getName());
    
    protected String sslTrustStore_ = null;
    protected String sslTrustStoreType_ = null;    
    protected String sslTrustStorePassword_ = null;
    
    protected String clientAuthStore_ = null;
    protected String clientAuthStoreType_ = null;
    protected String clientAuthStorePassword_ = null;    
    
    protected SSLSocketFactory factory_ = null;
    
    
	protected Hashtable headers_ = new Hashtable();

	public QName qname_service_;

	public void addCustomHeader(String name, String value)
	{
		// A null name is ignored, but a null value is not: Hashtable.put throws
		// NullPointerException for it.
		if (name!=null)
			headers_.put(name, value);	
	}
    
  public AbstractClient() throws ClientException
  {
    doc_ = createNewDocument();
  }
  
  public void setSSLSocketFactory(SSLSocketFactory factory)
  {
  	factory_ = factory;
  }
  
  public void setSSLTrustStore(String fileLocation, String password, String type)
  {
  	logger_.debug("Settings Trust SSL Keystore and Password for Client: " + fileLocation);
  	sslTrustStore_ = fileLocation;
  	sslTrustStorePassword_ = password;
  	sslTrustStoreType_ = type;
  }  
  
  public void setClientAuthStore(String fileLocation, String password)
  {
  	logger_.debug("Settings Client SSL Keystore and Password for Client: " + fileLocation);
  	clientAuthStore_ = fileLocation;
  	clientAuthStorePassword_ = password;
  	
  }
  
  private boolean hostNameVerifier_ = false;
  public void setHostNameVerifierEnabled(boolean value)
  {
  	hostNameVerifier_ = value;
  }
  
    
  /**
   * Creates a new <code>Document</code> with the DocumentBuilderFactory configured to
   * be namespace aware.
   * <p>
   * A Document created with this method can be used with other Document instances
   * without throwing a WRONG_DOCUMENT exception. 
   * @return The new <code>Document</code> instance.
   * @throws ClientException
   */
  public static Document createNewDocument() throws ClientException
  {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    DocumentBuilder db = null;
    try
    {
      db = dbf.newDocumentBuilder();
    }
    catch (ParserConfigurationException e)
    {
      e.printStackTrace();
      throw new ClientException(e);
    }
    return db.newDocument();
  }
/**
 * Constructs a new <code>Document</code> and the SOAP envelope and body subtrees
 * for use with MOA SP.
 * 
 * @return The SOAP Body element as <code>Element</code>.
 * @throws ClientException
 */  
  protected Element getSOAPBody() throws ClientException
  {
  	// Each call replaces doc_, so the envelope of a previous request is discarded; concurrent
  	// sends on one instance share this field.
  	doc_ = createNewDocument();
    Element n = doc_.createElementNS("http://schemas.xmlsoap.org/soap/envelope/","soapenv:Envelope");
    doc_.appendChild(n);
    n.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
    n.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
    n.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");    
    Element body = doc_.createElementNS("http://schemas.xmlsoap.org/soap/envelope/","soapenv:Body");
    n.appendChild(body);
    return body;
  }
  
  /**
   * Sends the request document to the default URL, sets SOAP headers and the
   * content type.
   * 
   * @return Element This is the document element of the parsed document. 
   * @throws ClientException
   * @see sendRequest(String address, InputStream is)
   */
  public Element sendRequest() throws ClientException, RequestException
  {
    // defaultAddress_ starts as null, so without setDefaultAddress this ends in the
    // NullPointerException thrown for a null address.
    return sendRequest(defaultAddress_);
  }
  
  /**
   * Sends the request document to <code>address</code> and returns the parsed
   * result document.
   * 
   * @param address String address to connect to.
   * @return Element This is the document element of the parsed document. 
   * @throws ClientException
   * @see sendRequest(String address, InputStream is) 
   */
  public Element sendRequest(String address) throws ClientException
  {
    logger_.debug("Encoding: " + System.getProperty("file.encoding"));
    return sendRequest(address, getRequest());
  }

  /**
   * Sends the request document to <code>address</code> and returns the parsed
   * result document.
   * 
   * @param address String address to connect to.
   * @param request <code>Element</code> request element to send.
   * @return Element This is the document element of the parsed document. 
   * @throws ClientException
   * @see sendRequest(String address, InputStream is)   
   */  
  public Element sendRequest(String address, Element request)
  throws ClientException
  {
    logger_.debug("Encoding: " + System.getProperty("file.encoding"));
    // This property is JVM-wide and is consulted when a URL handler for a protocol is first looked
    // up, so it only changes https handling if no https URL was opened earlier in the process. The
    // InputStream overload does not set it when called directly.
    System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
    if (address == null)
    {
      throw new NullPointerException("Argument \"address\" must not be null.");
    }
    Element body = getSOAPBody();

    // A deep import is needed because request may belong to another Document; appending it
    // directly would raise WRONG_DOCUMENT_ERR.
    Node newNode = doc_.importNode(request, true);
    body.appendChild(newNode);

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    logger_.debug("Request:");
    try
    {
      Utils.serializeDocument(doc_, os);
      logger_.debug(os.toString("UTF-8"));
    }
    catch (IOException e1)
    {
    	logger_.info("Error while serializing request document.");
      throw new ClientException(e1);
    }
    return sendRequest(address, new ByteArrayInputStream(os.toByteArray()));
  }
 

  
  /**
   * Reads data from <code>is</code> and sends it to <code>address</code>.
   * <p>
   * The content type is set to <b>text/xml</b>.
   *
   * @param address String as address to connect to.
   * @param is <code>InputStream</code> as content to send.
   * @return Element This is the document element of the parsed result document. 
   */
  public Element sendRequest(String address, InputStream is)
    throws ClientException
  {
    // The whole body is buffered first so its byte count is known for Content-Length before
    // anything is written.
    ByteArrayOutputStream out = new ByteArrayOutputStream();   
    
    try
    {
      Utils.dumpInputOutputStream(is, out);
    }    
        catch (Exception e1)
        {
          throw new ClientException(e1);
        }
    logger_.debug("Trying to connect to: " + address);
    


    String responseMessage = null, postURL = address;
    HttpURLConnection conn;

    int responseCode = -1;
    try
    {
      logger_.debug("ProtocolHandler: " + System.getProperty("java.protocol.handler.pkgs"));
      URL url = new URL(postURL);
      conn = (HttpURLConnection)url.openConnection();
      logger_.debug("Instance: " + conn.getClass().getName());
      logger_.debug("ProtocolHandler: " + System.getProperty("java.protocol.handler.pkgs"));
      logger_.debug("Got Instance: "+conn.getClass().getName());
      
      logger_.debug("Java version: " + System.getProperty("java.vm.version"));
      logger_.debug("Java boot: " + System.getProperty("sun.boot.library.path"));
      

      // When javax.net.ssl.keyStore is set as a system property, no socket factory is installed
      // below and the JVM defaults apply to the connection.
      boolean keyStorePresent = System.getProperty("javax.net.ssl.keyStore") != null;

      // Depending on which handler resolved https, the connection is either the com.sun.net.ssl
      // type or the javax.net.ssl type; the two classes are unrelated, so each needs its own cast
      // and the same setup is repeated.
      if (conn instanceof HttpsURLConnection)
      {
      	logger_.debug("Connection is instance of HttpsURLConnection (SUN).");      	
      	if (!keyStorePresent) {
      		logger_.debug("Keystore has not been set by system property \"javax.net.ssl.keyStore\". Trying to manually set ssl parameters...");
    		try {
  	  			// An explicitly set factory takes precedence; the trust store and client store
  	  			// fields are then not used.
  	  			if (factory_ != null)
  	  				((HttpsURLConnection)conn).setSSLSocketFactory(factory_);
  	  			else
  	  				((HttpsURLConnection)conn).setSSLSocketFactory(
  	  						Utils.configureHTTPSConnection(clientAuthStore_,
  	  								clientAuthStorePassword_, clientAuthStoreType_, 
  	  								sslTrustStore_,
  	  								sslTrustStorePassword_, sslTrustStoreType_));
      		} catch (Exception e) {
  				// If building the factory fails, the request still goes out with whatever factory
  				// the connection already had.
  				e.printStackTrace();
  			}
    	  	
      	}else
      		logger_.debug("Keystore has been set by system property \"javax.net.ssl.keyStore\". Skipping ssl setup...");

      }
      else if (conn instanceof javax.net.ssl.HttpsURLConnection)
      {
      	logger_.debug("Connection is instance of HttpsURLConnection (SUN).");      	
      	
      	if (!keyStorePresent) {
      		logger_.debug("Keystore has not been set by system property \"javax.net.ssl.keyStore\". Trying to manually set ssl parameters...");
    		try {
  	  			if (factory_ != null)
  	  				((javax.net.ssl.HttpsURLConnection)conn).setSSLSocketFactory(factory_);
  	  			else
  	  				((javax.net.ssl.HttpsURLConnection)conn).
  	    	  			setSSLSocketFactory(
  	    	  					Utils.configureHTTPSConnection(clientAuthStore_,
  	      								clientAuthStorePassword_, clientAuthStoreType_, 
  	      								sslTrustStore_,
  	      								sslTrustStorePassword_, sslTrustStoreType_));
      		} catch (Exception e) {
  				e.printStackTrace();
  			}
    	  	
      	}else
      		logger_.debug("Keystore has been set by system property \"javax.net.ssl.keyStore\". Skipping ssl setup...");

      }
      conn.setRequestMethod("POST");
      conn.setUseCaches(false);
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Length", String.valueOf(out.size()));
      conn.setRequestProperty("Content-Type", "text/xml");
      conn.setRequestProperty("SOAPAction", "");
      // add custom headers
      Enumeration enumKeys = headers_.keys();
      String key = null, value = null;
      while (enumKeys.hasMoreElements())
      {
      	key = (String)enumKeys.nextElement();
      	value = (String)headers_.get(key);
      	conn.setRequestProperty(key, value);
      }

      // getOutputStream already opens the connection, so the later connect() has no further
      // effect; the body must be written before getResponseCode, which sends the request.
      out.writeTo(conn.getOutputStream());
      conn.getOutputStream().flush();
      conn.connect();
      responseCode = conn.getResponseCode();
      logger_.debug("Response Code: " + responseCode);
      responseMessage = conn.getResponseMessage();
      logger_.debug("Response message: " + responseMessage);
    }
    catch (MalformedURLException e1)
    {
      throw new ClientException(e1);
    }
    catch (IOException e)
    {
      throw new ClientException(e);
    }

    // Any status other than 200, including other 2xx codes, counts as failure. If the error body
    // parses and holds a SOAP fault with a faultstring, that text becomes the exception message;
    // otherwise the status code and reason phrase are reported.
    if (responseCode != HttpURLConnection.HTTP_OK)
    {
      logger_.debug("Did not receive a 200 HTTP OK code.");

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      try
      {
        Utils.dumpInputOutputStream(conn.getErrorStream(), bos);
        logger_.debug("Response:");
        logger_.debug(bos.toString());
      }
      catch (IOException e3)
      {
        e3.printStackTrace();
      }

      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      DocumentBuilder db;
      Document doc = null;
      try
      {
        // responses come from the network: reject DTDs and external entities
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        db = dbf.newDocumentBuilder();
        doc = db.parse(new ByteArrayInputStream(bos.toByteArray()));
      }
      catch (Exception e)
      {
        logger_.debug("Error while parsing error stream.");
      }

      if (doc != null)
      {
        Node n = null;
        // Envelope, Body and Fault match by local name in any namespace, but faultstring must be
        // in no namespace, as SOAP 1.1 defines it unqualified.
        String xpathSelect = "/*[local-name()='Envelope']/*[local-name()='Body']/*[local-name()='Fault']/faultstring/text()";
        try
        {
          n = XPathAPI.selectSingleNode(doc, xpathSelect);
        }
        catch (TransformerException e2)
        {
          logger_.debug("Error while parsing out faultstring.");
        }
        if (n != null)
        {
          if (n.getNodeValue() != null)
          {
            logger_.debug("Received fault code: " + n.getNodeValue());
            throw new ClientException(n.getNodeValue());
          }
        }
      }
      throw new ClientException("Server error: " + responseCode + " / " +
        responseMessage);
    }
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    try
    {
      // responses come from the network: reject DTDs and external entities
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder db = dbf.newDocumentBuilder();
      logger_.debug("Reading in parser mode.");

      Document doc = db.parse(conn.getInputStream());
      Element e = doc.getDocumentElement();    
      logger_.debug("");
      logger_.debug("Received Response document:");
      logger_.debug("");
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      Utils.serializeElement(e, os);
      logger_.debug(os.toString());

      // Only the first child element of Body is returned and any further ones are dropped;
      // whitespace text nodes are skipped because * selects elements only.
      String xpath = "/*[local-name()='Envelope']/*[local-name()='Body']/*[1]";
      NodeList nl = null;
      

      nl = XPathAPI.selectNodeList(e, xpath);

      logger_.debug("ResponseElements: " + nl.getLength());

      if (nl.getLength() > 0)
      {
        logger_.debug("Found envelope content: " +
          ((Element)nl.item(0)).getTagName());
      }
      else
      {
        throw new ClientException("Error while retrieving " +
          "content from envelope.");
      }

      // The returned element belongs to the freshly parsed response document, not to doc_.
      return (Element)nl.item(0);
    }
    catch (Exception e)
    {
      throw new ClientException(e);
    }
  }
  
  /**
   * Sets the default URL to connect to as a String.
   * <p> This URL will be used if no address is passed directly to the <code>sendRequest()</code> 
   * method.
   * 
   * @param address
   */
  public void setDefaultAddress(String address)
  {
    // Null is rejected here so that the no-argument sendRequest has an address once this has been
    // called.
    if (address == null)
    {
      throw new NullPointerException("Argument \"address\" must not be null");
    }
    defaultAddress_ = address;
  }
  
}
