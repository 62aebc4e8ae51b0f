/*
 * Reads a security-layer XML response posted to the servlet and uses fixed XPath paths to take the
 * person's names, birth date, and identifier value and type from it. It then has MOA-SP verify the
 * signature on the SAML assertion. After that it stores the citizen, and usually the bPK, through
 * a JDBC role manager. However the request ends, the finally block writes a form-encoded body with
 * an "<ok/>" request and a redirect to register.jsp. GET requests are handled exactly like POST. A
 * static helper posts a form-encoded XMLRequest to a security layer URL, parses the reply, and
 * raises non-200 codes or ErrorResponse documents as exceptions.
 */
package asit.moa.moaid;

import asit.common.Utils;
import asit.moa.client.ClientFactory;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;
import asit.moa.moaid.manager.JDBCRoleManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * MOA-ID
 *
 * Stores the citizen and the bPK taken from the XML response of the security layer
 * and redirects to the registration page.
 */
public class BPKCalculatorServlet extends HttpServlet
{
    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doGet(HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException
    {
        this.doPost(request, response);
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doPost(HttpServletRequest request,
        HttpServletResponse response)
        throws ServletException, IOException
    {
    	// The redirect stays on the error action unless the try block reaches its last line, so
    	// any early return or exception leads to the error page.
    	String redirectCode = "error";
    	String errorCode = null;
    	try
    	{
	    	//1. get the xml response from the POST data and parse it
	    	String xmlResponse = request.getParameter("XMLResponse");
	       	// Returning here still runs the finally block, so a missing parameter yields an error
	       	// redirect that carries no errorcode.
	       	if (xmlResponse == null)
	    	{
	    		return;
	    	}
       		// The namespace-unaware parse lets the unprefixed PERSON_XPATH paths match; the
       		// signature check below parses the same string again with namespaces.
       		Document doc = Utils.parseXMLStringNoNS(xmlResponse);
			//extract the xml tags
	       	String givenName = this.getGivenName(doc);
	       	// Only the given name is required; a missing family name, date, bPK or type passes on
	       	// as null.
	       	if (givenName == null)
	       	{  
		   		return;
	       	}
	       	String familyName = this.getFamilyName(doc);
	       	Date dateOfBirth = this.getDateOfBirth(doc);
	       	String bpk = this.getBPK(doc);
	       	String bpkIdentifier = this.getBPKType(doc);
	       	//2. the identity link counts only when MOA-SP verifies its signature
	       	VerifySignatureClient verifier = ClientFactory.getVerifySignatureClient();
	       	// The first SAML 1.0 Assertion element of the namespace-aware parse is the content
	       	// that gets verified.
	       	verifier.setContent((Element) Utils.parseXMLString(xmlResponse).getElementsByTagNameNS("urn:oasis:names:tc:SAML:1.0:assertion", "Assertion").item(0));
	       	verifier.addAdditionalNamespace("dsig", "http://www.w3.org/2000/09/xmldsig#");
	       	verifier.setSignatureLocation("//dsig:Signature");
	       	verifier.setTrustProfileID(getServletContext().getInitParameter("trustprofile"));
	       	VerifyResult result = verifier.sendVerifyRequest(getServletContext().getInitParameter("moaspurl"));
	       	// Both check codes must be zero; any other value throws, and the German message
	       	// becomes the errorcode parameter.
	       	if (result.getSignatureCheckCode() != 0 || result.getCertificateCheckCode() != 0)
	       	{
	       		throw new Exception("Die Signatur der Personenbindung ist ung\u00fcltig.");
	       	}
	       	JDBCRoleManager manager = new JDBCRoleManager (getServletContext().getInitParameter("jdbcurl"));
	       	int cit;
	       	Citizen c = new Citizen(givenName, familyName, dateOfBirth);
	       	// A result of -1 counts as an unknown citizen, who is then added; a known citizen is
	       	// reused unchanged.
	       	cit = manager.getCitizenId(c);
	       	if (cit == -1)
	       	{
	       		manager.addCitizen(c);
	       	}
	       	// Base identifiers are never stored. Any other type, including a null type, stores the
	       	// bPK because the constant's equals returns false for null.
	       	if (!"urn:publicid:gv.at:baseid".equals(bpkIdentifier)) {
		       	manager.addBPK(bpk, c);
	       	}
 
	       	redirectCode = "success";
    	}
    	catch(Exception e)
    	{
    		//everything else errors
    		if (errorCode == null) errorCode = e.getMessage();
			e.printStackTrace();
    	}
    	finally
    	{
	    	//redirect to corresponding page (error or success)
	    	String mainURL = request.getRequestURL().substring(0, request.getRequestURL().lastIndexOf("/"));
	    	String redirectURL = mainURL + "/register.jsp?action="+redirectCode;
	    	// The error text is encoded here and the whole URL is encoded again at the RedirectURL
	    	// line, so it appears double-encoded in the body.
	    	if (errorCode != null) redirectURL = redirectURL+"&errorcode="+URLEncoder.encode(errorCode, "UTF-8");
	    	
	    	// The body copies the security layer's form-encoded shape: an XMLRequest parameter
	    	// followed by a RedirectURL parameter.
	    	response.setContentType("application/x-www-form-urlencoded");
	    	// do redirect - a POST url would be best here, if somthing about the error should be returned
	    	PrintWriter out = response.getWriter();
			out.println("XMLRequest=" + URLEncoder.encode("<ok/>", "UTF-8"));
			out.println("&RedirectURL=" + URLEncoder.encode(redirectURL, "UTF-8"));
    	}
    }

	/**
	 * Returns the first FamilyName text node under the person element. It returns null when the
	 * node is absent or the XPath call fails, and prints the error instead of throwing it.
	 */
	private String getFamilyName(Document doc)
	{
		try
		{
			org.w3c.dom.Node n = XPathAPI.selectSingleNode(doc, PERSON_XPATH + "Name/FamilyName/text()");
			if (n == null)
			{
				return null; 
			}
			return n.getNodeValue();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private String getGivenName(Document doc)
	{
		try
		{
			org.w3c.dom.Node n = XPathAPI.selectSingleNode(doc, PERSON_XPATH + "Name/GivenName/text()");
			if (n == null)
			{
				return null; 
			}
			return n.getNodeValue();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Parses with a lenient default SimpleDateFormat, so "1970-13-01" rolls over to January 1971.
	 * Text that cannot be parsed returns null.
	 */
	private java.util.Date getDateOfBirth(Document doc)
	{
		try
		{
			org.w3c.dom.Node n = XPathAPI.selectSingleNode(doc, PERSON_XPATH + "DateOfBirth/text()");
			if (n == null)
			{
				return null; 
			}
			String s = n.getNodeValue();
			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
			return format.parse(s);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	private String getBPK(Document doc)
	{
		try
		{
			org.w3c.dom.Node n = XPathAPI.selectSingleNode(doc, PERSON_XPATH + "Identification/Value/text()");
			if (n == null)
			{
				return null; 
			}
			return n.getNodeValue();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private String getBPKType(Document doc)
	{
		try
		{
			org.w3c.dom.Node n = XPathAPI.selectSingleNode(doc, PERSON_XPATH + "Identification/Type/text()");
			if (n == null)
			{
				return null; 
			}
			return n.getNodeValue();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	
    /**
     * The trailing slash lets the getters append relative steps. The unprefixed path only matches
     * documents parsed without namespaces.
     */
    private static final String PERSON_XPATH = "/InfoboxReadResponse/BinaryFileData/XMLContent/Assertion/AttributeStatement/Subject/SubjectConfirmation/SubjectConfirmationData/Person/";

    /**
     * A null request throws NullPointerException, and a null connection URL returns null without
     * contacting anything.
     */
    protected static Document sendSecurityLayerRequest(URL connectionURL,
			String request, String dataURL, String redirectURL) throws Exception
	{
		if (request == null)
			throw new NullPointerException("Kann keinen null Request senden.");

		if (connectionURL != null)
		{
			HttpURLConnection connection;
			
			// HTTPS is chosen by the prefix of the URL's external form.
			if (connectionURL.toExternalForm().startsWith("https"))
			{
				connection = (HttpsURLConnection)connectionURL.openConnection();
			} else
			{
				connection = (HttpURLConnection)connectionURL.openConnection();
			}

			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// erst Request bearbeiten
			String toSend = URLEncoder.encode(request, "UTF-8");
			// For example, the request "<a/>" becomes XMLRequest=%3Ca%2F%3E; a null or empty
			// redirect or data URL adds no parameter.
			toSend = "XMLRequest=" + toSend;

			if (redirectURL != null && !"".equals(redirectURL))
			{
				toSend = toSend + "&RedirectURL="
						+ URLEncoder.encode(redirectURL, "UTF-8");
			}

			if (dataURL != null && !"".equals(dataURL))
			{
				toSend = toSend + "&DataURL="
						+ URLEncoder.encode(dataURL, "UTF-8");
			}

			// The length and the written bytes both use the platform default charset, so they
			// agree; URL-encoded text is ASCII anyway.
			connection.setRequestProperty("Content-Length", String
					.valueOf(toSend.getBytes().length));
			OutputStream out = connection.getOutputStream();

			out.write(toSend.getBytes());
			out.flush();

			connection.connect();

			int responseCode = connection.getResponseCode();
			// Fehler
			if (responseCode != 200)
			{
				// The error body is read byte by byte, each byte cast to a char, and returned as
				// the exception text.
				InputStream is = connection.getErrorStream();
				String ret = "";
				int ch;
				while ((ch = is.read()) != -1)
				{
					ret += (char)ch;
				}
				is.close();

				throw new Exception(
						"Antwortcode nicht 200 bei Kontakt zu "
								+ "Security Layer: " + ret);
			}

			// parse
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Parsing without namespaces lets the unprefixed /ErrorResponse path match.
			factory.setNamespaceAware(false);
			// no DOCTYPE, so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = null;

			try
			{
				DocumentBuilder builder = factory.newDocumentBuilder();
				doc = builder.parse(connection.getInputStream());

				// Error
				Node error = XPathAPI.selectSingleNode(doc, "/ErrorResponse");
				if (error != null)
				{
					String code = "Unbekannt";
					Node n = XPathAPI.selectSingleNode(doc,
							"/ErrorResponse/ErrorCode/text()");
					if (n != null)
					{
						code = n.getNodeValue();
					}

					String info = "Unbekannt";
					n = XPathAPI.selectSingleNode(doc, "/ErrorResponse/Info/text()");
					if (n != null)
					{
						info = n.getNodeValue();
					}

					// Only the Info text, or "Unbekannt" when it is missing, becomes the exception
					// message.
					throw new Exception(info);
				}
			}
			catch (IOException e)
			{
				// IOExceptions pass through unchanged. Any other exception, including the
				// ErrorResponse one, is rewrapped keeping only its message.
				throw e;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}
			return doc;
		}
		// no connection URL given
		return null;
	}

    /**
     * Parses a local file with the namespace-unaware reader, discards the result, and creates a
     * servlet instance without handling any request.
     */
    public static void main(String[] args) throws Exception
    {
      Utils.readDocFromIsNoNS(new java.io.FileInputStream("c:/temp/identity.xml"));
	  new BPKCalculatorServlet();
    }
}
