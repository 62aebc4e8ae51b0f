/*
 * Wraps a request element in a SOAP 1.1 envelope, posts it over HTTP or HTTPS and returns the
 * first element inside the response Body. The no-argument sendRequest uses defaultAddress_, the
 * one-argument form takes the element from getRequest(), the element form builds the envelope in
 * doc_ and serializes it, and the stream form does the network exchange. The SSL fields, factory_
 * and headers_ are read only when a request is sent, so the setters must be called before sending.
 * A non-200 reply becomes a ClientException carrying the SOAP faultstring if one can be parsed.
 */
package asit.moa.client;

import asit.common.Utils;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;

import javax.net.ssl.HttpsURLConnection;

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

public abstract class AbstractClient implements Client
{
	/**
	 * Holds the envelope being built; getSOAPBody replaces it on every send, so a request never
	 * carries an earlier body.
	 */
	protected Document doc_ = null;
	protected String keyIdentifier_ = null;
	/**
	 * Read by the no-argument sendRequest; until setDefaultAddress is called it stays null and
	 * sending ends in a NullPointerException.
	 */
	protected String defaultAddress_ = null;
	
	
	static Log logger_ = LogFactory.getLog(AbstractClient.class.getName()); 
	
	/**
	 * Passed to Utils.configureHTTPSConnection only for HTTPS connections, and only when factory_
	 * is null and the javax.net.ssl.keyStore system property is unset.
	 */
	protected String sslTrustStore_ = null;
	protected String sslTrustStoreType_ = null;
	protected String sslTrustStorePassword_ = null;	
	protected String clientAuthStore_ = null;
	protected String clientAuthStoreType_ = null;
	protected String clientAuthStorePassword_ = null;
	
	/**
	 * When set, this factory is used instead of the trust and client store fields.
	 */
	protected SSLSocketFactory factory_ = null;
	/**
	 * Applied after the fixed request headers, so an entry named Content-Type or SOAPAction
	 * replaces the default value.
	 */
	protected Hashtable headers_ = new Hashtable ();
	
	public void addCustomHeader (String name, String value)
	  {
	    // A null name is ignored; the value must be non-null because Hashtable.put throws
	    // NullPointerException on a null value, and a repeated name replaces the earlier value.
	    if (name != null)
	      headers_.put (name, value);
	  }
	

	public QName qname_service_;

	private boolean hostNameVerifierEnabled_ = false;
	
	
	/**
	 * Gives doc_ an empty document so it is non-null before any envelope exists; a parser setup
	 * failure surfaces as ClientException.
	 */
	public AbstractClient() throws ClientException
	{
		doc_ = createNewDocument();		
	}
	
	public void setSSLSocketFactory (SSLSocketFactory factory)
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
	
	public void setHostNameVerifierEnabled(boolean value)
	{
		hostNameVerifierEnabled_ = value;
	}
	
	/**
	 * Namespace awareness keeps the namespace URIs given to createElementNS on the envelope
	 * elements.
	 */
	public static Document createNewDocument() throws ClientException
	{
		try
		{
			DocumentBuilderFactory factory = Utils.getDocumentBuilderFactory();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.newDocument();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			throw new ClientException(e);
		}
	
	}
	
	/**
	 * Discards the previous doc_ and builds Envelope containing an empty Body, which the caller
	 * fills. The xmlns attributes are set explicitly so the serialized root declares the soapenv,
	 * xsd and xsi prefixes.
	 */
	protected Element getSOAPBody() throws ClientException
	{
		doc_ = createNewDocument();
		
		Element root = doc_.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "soapenv:Envelope");
		doc_.appendChild(root);
		root.setAttribute("xmlns:soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
		root.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		Element body = doc_.createElementNS("http://schemas.xmlsoap.org/soap/envelope/", "soapenv:Body");
		root.appendChild(body);
		return body;
	}
	
	/**
	 * getRequest() is called before the address check, so a null default address fails only after
	 * the request element has been built.
	 */
	public Element sendRequest() throws ClientException,RequestException
	{
		return sendRequest(defaultAddress_);
	}

	/*
	 * (non-Javadoc)
	 * @see asit.moa.client.Client#sendRequest(java.lang.String)
	 */
	public Element sendRequest(String address) throws ClientException
	{		
		logger_.debug("Encoding: " + System.getProperty("file.encoding"));
		return sendRequest(address,getRequest());
	}
	
	public Element sendRequest(String address,Element request) throws ClientException
	{		
		logger_.debug("Encoding: " + System.getProperty("file.encoding"));
		// Sets the JVM-wide system property naming the package searched for URL protocol handlers,
		// affecting other code in the process too.
		System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
		if (address == null) 
			throw new NullPointerException("Argument \"address\" must not be null.");
		Element body = getSOAPBody();
		// importNode makes a deep copy owned by doc_, since a node from another document cannot be
		// appended directly; the caller's element is left unchanged.
		Node importedNode = doc_.importNode(request,true);
		body.appendChild(importedNode);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		logger_.debug("Request:");
		try
		{
			Utils.serializeDocument(doc_,out);
			
			// UTF-8 is used only to render the bytes for the debug log.
			logger_.debug(out.toString("UTF-8"));
		}
		catch (IOException e)
		{
			logger_.info("Error while serializing request document.");
			throw new ClientException(e);
		}
		return sendRequest(address,new ByteArrayInputStream(out.toByteArray()));
	}
		
	/**
	 * The whole stream is buffered first so that Content-Length can be taken from out.size()
	 * before anything is written.
	 */
	public Element sendRequest(String address,InputStream is) throws ClientException
	{

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			Utils.dumpInputOutputStream(is,out);
		}
		catch (Exception e)
		{
			throw new ClientException(e);
		}
				
		logger_.debug("Trying to connect to: " + address);
		HttpURLConnection conn = null;
		
		int responseCode;
		String responseMessage = null;
		try
		{	
			logger_.debug("ProtocolHandler: " + System.getProperty("java.protocol.handler.pkgs"));
			URL url = new URL(address);
			conn = (HttpURLConnection) url.openConnection ();
			
			logger_.debug("Instance: " + conn.getClass().getName());
			logger_.debug("ProtocolHandler: " + System.getProperty("java.protocol.handler.pkgs"));
			logger_.debug("Got Instance: " + conn.getClass().getName());
			logger_.debug("Java version: " + System.getProperty("java.vm.version"));
			logger_.debug("Java boot: " + System.getProperty("sun.boot.library.path"));
			
			// If the keystore is configured JVM-wide through the system property, the connection
			// keeps its default socket factory.
			boolean keyStorePresent = (System.getProperty("javax.net.ssl.keyStore") != null);
			
			
			if (conn instanceof HttpsURLConnection)
			{
				logger_.debug("Connection is instance of HttpsURLConnection (SUN).");
				if (!keyStorePresent)
				{
					logger_.debug("Keystore has not been set by system property \"javax.net.ssl.keyStore\". Trying to manually set ssl parameters...");
					/*
					 * Manually set Socketfactory (but only if keystore is null)
					 */
					
					try
					{	
						// Any failure while building the factory is only printed, and the request
						// continues with the connection's default factory.
						if (factory_ != null)
							((HttpsURLConnection)conn).setSSLSocketFactory(factory_);
						else
							((HttpsURLConnection)conn).setSSLSocketFactory(Utils.configureHTTPSConnection(clientAuthStore_,clientAuthStorePassword_,clientAuthStoreType_,sslTrustStore_,sslTrustStorePassword_,sslTrustStoreType_));
	
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				else
					logger_.debug("Keystore has been set by system property \"javax.net.ssl.keyStore\". Skipping ssl setup...");
				
						
			}
			else 
			if (conn instanceof javax.net.ssl.HttpsURLConnection && !hostNameVerifierEnabled_)
			{
				logger_.debug("Connection is instance of HttpsURLConnection (SUN).");
				if (!keyStorePresent)
				{
					logger_.debug("Keystore has not been set by system property \"javax.net.ssl.keyStore\". Trying to manually set ssl parameters...");
					/*
					 * Manually set Socketfactory (but only if keystore is null)
					 */
					
					try
					{	
						if (factory_ != null)
							((javax.net.ssl.HttpsURLConnection)conn).setSSLSocketFactory(factory_);
						else
							((javax.net.ssl.HttpsURLConnection)conn).setSSLSocketFactory(Utils.configureHTTPSConnection(clientAuthStore_,clientAuthStorePassword_,clientAuthStoreType_,sslTrustStore_,sslTrustStorePassword_,sslTrustStoreType_));
	
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				else
					logger_.debug("Keystore has been set by system property \"javax.net.ssl.keyStore\". Skipping ssl setup...");
				
						
			}
			
				// setDoOutput(true) must be set before getOutputStream is called, otherwise the
				// body cannot be written.
				conn.setRequestMethod("POST");
			
	
			conn.setUseCaches(false);
			
			conn.setDoOutput(true);
			
			// Matches the buffered body exactly; a 1234-byte envelope sends "1234". The empty
			// SOAPAction header is sent as SOAP 1.1 requires a SOAPAction header.
			conn.setRequestProperty("Content-Length", String.valueOf(out.size()));
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty ("SOAPAction", "");
			
		    // Hashtable enumeration order is unspecified, so custom headers reach the connection
		    // in no fixed order.
		    Enumeration customHeaders = headers_.keys();
		    while (customHeaders.hasMoreElements())
	    	{
	    	  String key = (String) customHeaders.nextElement();
	    	  conn.setRequestProperty(key,(String) headers_.get(key));
	    	}
			    
			// getOutputStream already opens the connection, so the later connect() call has no
			// further effect.
			out.writeTo(conn.getOutputStream());
			
			conn.getOutputStream().flush();
			
			conn.connect();
			
			// Reading the status sends the request and waits for the reply; any I/O failure here
			// becomes ClientException.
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
		// Any status other than 200, including other 2xx codes such as 202, is treated as an
		// error. A 500 reply whose fault has faultstring "X" throws ClientException("X"), while a
		// body that is not XML or has no faultstring throws "Server error: 500 / " followed by the
		// server's reason phrase.
		if (responseCode != HttpURLConnection.HTTP_OK)
		{
			logger_.debug("Did not receive a 200 HTTP OK code.");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try
			{
				Utils.dumpInputOutputStream(conn.getErrorStream(),bos);
				logger_.debug("Response:");
				logger_.debug(bos.toString());
				
			}
			catch (IOException e3)
			{
				e3.printStackTrace();
			}
			DocumentBuilderFactory factory;
			try
			{
				factory = Utils.getDocumentBuilderFactory();
			}
			catch (ParserConfigurationException e1)
			{
				e1.printStackTrace();
				throw new ClientException(e1);
			}
		
			factory.setNamespaceAware(true);
			Document doc = null;
			try
			{	
				DocumentBuilder builder = factory.newDocumentBuilder();
			
				doc= builder.parse(new ByteArrayInputStream(bos.toByteArray()));
				
			
				
			}
			catch (Exception e)
			{
				// A body that cannot be parsed is skipped so that the generic server error below
				// is thrown.
				logger_.debug("Error while parsing error stream.");
				
			}
			if (doc != null)
			{
				// local-name() tests match Envelope, Body and Fault under any prefix, while
				// faultstring is matched unqualified, as SOAP 1.1 places it.
				String selectString = "/*[local-name()='Envelope']/*[local-name()='Body']/*[local-name()='Fault']/faultstring/text()";
				Node faultString = null;
				try
				{
					faultString = XPathAPI.selectSingleNode(doc,selectString);
				}
				catch (TransformerException e2)
				{
					logger_.debug("Error while parsing out faultstring.");
				}
					
				if (faultString != null && faultString.getNodeValue() != null)
				{
					logger_.debug("Received fault code: " + faultString.getNodeValue());
					throw new ClientException(faultString.getNodeValue());
				}
				
			}
			throw new ClientException("Server error: " + responseCode + " / " + responseMessage);
		}
			
		
		try
		{
			DocumentBuilderFactory factory = Utils.getDocumentBuilderFactory();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			logger_.debug("Reading in parser mode.");
			
			Element response = builder.parse(conn.getInputStream()).getDocumentElement();		
			logger_.debug("");
			logger_.debug("Received Response document:");
			logger_.debug("");
			ByteArrayOutputStream responseOutputStream = new ByteArrayOutputStream();
			// Re-serialized only for the debug log; the parsed element itself is returned
			// unchanged.
			Utils.serializeElement(response,responseOutputStream);
			logger_.debug(responseOutputStream.toString());
			// Selects the first element child of Body, which is the payload. For
			// Envelope/Body/Response that Response element is returned, still attached to the
			// parsed response document.
			String selectString = "/*[local-name()='Envelope']/*[local-name()='Body']/*[1]";
			NodeList resp = XPathAPI.selectNodeList(response,selectString);
			logger_.debug("ResponseElements: " + resp.getLength());
			if (resp.getLength() > 0)
			{
				logger_.debug("Found envelope content: " + ((Element)resp.item(0)).getTagName());
				return (Element)resp.item(0);
			}
			else
				throw new ClientException("Error while retrieving content from envelope.");
		}
		catch (Exception e)
		{
			// Parse, XPath and empty-Body errors are all wrapped here, so callers see only
			// ClientException.
			throw new ClientException(e);
		}

	}

	public void setDefaultAddress(String address)
	{
		// Rejects null when the address is set, not when a request is sent.
		if (address == null) 
			throw new NullPointerException("Argument \"address\" must not be null");
		
		defaultAddress_ = address;
	}
}
