/*
 * Takes a signed identity-link response posted as the XMLResponse parameter and pulls the person's
 * name, birth date and identifier out of it. It has the SAML assertion's signature checked by a
 * remote verification service, then records the citizen and identifier through a JDBC-backed
 * manager. doPost writes its reply in a finally block, so success, failure and early returns all
 * produce a form-encoded body that redirects to register.jsp. The private getters each read one
 * text node under a shared person path from a namespace-free parse. A static helper posts an
 * XMLRequest to a security-layer URL and returns the parsed reply, turning HTTP errors and
 * ErrorResponse documents into exceptions.
 */
package asit.moa.moaid;

import asit.common.Utils;
import asit.moa.client.ClientFactory;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;
import asit.moa.moaid.manager.JDBCRoleManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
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

public class BPKCalculatorServlet extends HttpServlet {

  /**
   * Absolute path without namespace prefixes, so it matches only documents parsed without
   * namespace awareness; the trailing slash lets each getter append its relative step.
   */
  private static final String PERSON_XPATH = 
    "/InfoboxReadResponse/BinaryFileData/XMLContent/Assertion/AttributeStatement/"
    + "Subject/SubjectConfirmation/SubjectConfirmationData/Person/";
  
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    // GET and POST requests are handled identically.
    doPost(request, response);
  }
  
  protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    // Stays "error" unless every step below completes; the finally block builds the redirect from
    // this and errorCode.
    String redirectCode = "error";
    String errorCode = null;
    try {
      String xmlResponse = request.getParameter("XMLResponse");
      // Returning here still runs the finally block, so the client gets a redirect with
      // action=error and no errorcode.
      if (xmlResponse == null) return;
      // This namespace-free parse serves the XPath getters; a second, namespace-aware parse below
      // locates the SAML 1.0 Assertion element for verification.
      Document doc = Utils.parseXMLStringNoNS(xmlResponse);
      String givenName = getGivenName(doc);
      // Only a missing given name stops processing; family name and birth date may be null and
      // still reach Citizen.
      if (givenName == null) return;
      String familyName = getFamilyName(doc);
      Date dateOfBirth = getDateOfBirth(doc);
      String bpk = getBPK(doc);
      String bpkIdentifier = getBPKType(doc);
      VerifySignatureClient verifier = ClientFactory.getVerifySignatureClient();
      verifier.setContent((Element) Utils.parseXMLString(xmlResponse)
          .getElementsByTagNameNS("urn:oasis:names:tc:SAML:1.0:assertion", "Assertion").item(0));
      verifier.addAdditionalNamespace("dsig", "http://www.w3.org/2000/09/xmldsig#");
      verifier.setSignatureLocation("//dsig:Signature");
      verifier.setTrustProfileID(getServletContext().getInitParameter("trustprofile"));
      VerifyResult result = verifier.sendVerifyRequest(getServletContext().getInitParameter("moaspurl"));
      // Both codes must be 0; any other value aborts with a German message that becomes the
      // errorcode parameter.
      if (result.getSignatureCheckCode() != 0 || result.getCertificateCheckCode() != 0)
        throw new Exception("Die Signatur der Personenbindung ist ung\u00fcltig.");
      JDBCRoleManager manager = 
        new JDBCRoleManager(getServletContext().getInitParameter("jdbcurl"));
      Citizen citizen = new Citizen(givenName, familyName, dateOfBirth);
      int citizenId = manager.getCitizenId(citizen);
      // -1 means no stored match, and only then is the citizen added, so repeat registrations do
      // not insert it twice.
      if (citizenId == -1) manager.addCitizen(citizen);
      // Identifications typed as the base id are not stored; any other type, including a missing
      // one, passes the value to addBPK.
      if (!"urn:publicid:gv.at:baseid".equals(bpkIdentifier))
        manager.addBPK(bpk, citizen);
      redirectCode = "success";
    } catch (Exception e) {
      errorCode = e.getMessage();
      e.printStackTrace();
    } finally {
      String mainURL = 
        request.getRequestURL().substring(0, request.getRequestURL().lastIndexOf("/"));
      String redirectURL = mainURL + "/register.jsp?action=" + redirectCode;
      if (errorCode != null)
        redirectURL += "&errorcode=" + URLEncoder.encode(errorCode, "UTF-8");
      response.setContentType( "application/x-www-form-urlencoded" );
      PrintWriter out = response.getWriter();
      // The reply is a form body with an encoded "<ok/>" XMLRequest followed by the RedirectURL
      // pair.
      out.println("XMLRequest=" + URLEncoder.encode("<ok/>", "UTF-8"));
      out.println("&RedirectURL=" + URLEncoder.encode(redirectURL, "UTF-8"));
    }
  }

  private String getFamilyName(Document doc) {
    try {
      // Returns the text of the first matching node, or null when the node is absent or the XPath
      // call fails; the other getters follow the same pattern.
      Node n = XPathAPI.selectSingleNode(doc, PERSON_XPATH + "Name/FamilyName/text()");
      if (n == null) return null;
      return n.getNodeValue();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  
  private String getGivenName(Document doc) {
    try {
      Node n = XPathAPI.selectSingleNode(doc, PERSON_XPATH + "Name/GivenName/text()");
      if (n == null) return null;
      return n.getNodeValue();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  
  private Date getDateOfBirth(Document doc) {
    try {
      Node n = XPathAPI.selectSingleNode(doc, PERSON_XPATH + "DateOfBirth/text()");
      if (n == null) return null;
      String s = n.getNodeValue();
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      // For example, "1970-01-31" parses to that day at midnight in the default time zone;
      // unparsable text is caught and yields null.
      return format.parse(s);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  
  private String getBPK(Document doc) {
    try {
      Node n = XPathAPI.selectSingleNode(doc,
          PERSON_XPATH + "Identification/Value/text()");
      if (n == null) return null;
      return n.getNodeValue();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  
  private String getBPKType(Document doc) {
    try {
      Node n = XPathAPI.selectSingleNode(doc,
          PERSON_XPATH + "Identification/Type/text()");
      if (n == null) return null;
      return n.getNodeValue();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  
  protected static Document sendSecurityLayerRequest(URL connectionURL,
      String request, String dataURL, String redirectURL) throws Exception {
    // A null request is rejected, while a null URL makes the method return null without
    // connecting.
    if (request == null)
      throw new NullPointerException("Kann keinen null Request senden.");
    if (connectionURL != null) {
      HttpURLConnection connection;
      if (connectionURL.toExternalForm().startsWith("https")) {
        connection = (HttpsURLConnection) connectionURL.openConnection();
      } else {
        connection = (HttpURLConnection) connectionURL.openConnection();
      }
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type",
          "application/x-www-form-urlencoded");
      String toSend = URLEncoder.encode(request, "UTF-8");
      toSend = "XMLRequest=" + toSend;
      // Optional parameters are appended only when they are non-empty.
      if (redirectURL != null && !"".equals(redirectURL))
        toSend += "&RedirectURL=" + java.net.URLEncoder.encode(redirectURL, "UTF-8");
      if (dataURL != null && !"".equals(dataURL))
        toSend += "&DataURL=" + URLEncoder.encode(dataURL, "UTF-8");
      // The body is entirely URL-encoded ASCII, so its byte count equals its character count.
      connection.setRequestProperty("Content-Length", String.valueOf(toSend
          .getBytes().length));
      OutputStream out = connection.getOutputStream();
      out.write(toSend.getBytes());
      out.flush();
      connection.connect();
      int responseCode = connection.getResponseCode();
      if (responseCode != HttpURLConnection.HTTP_OK) {
        InputStream is = connection.getErrorStream();
        int ch;
        String ret = "";
        // Reads the error body one byte at a time as characters to build the exception message.
        while ((ch = is.read()) != -1) {
          ret = ret + (char) ch;
        }
        is.close();
        throw new Exception("Antwortcode nicht 200 bei Kontakt zu Security Layer: "
            + ret);
      }
      DocumentBuilderFactory factory = Utils
          .getDocumentBuilderFactory();
      // Without namespace awareness, the /ErrorResponse XPath matches a root element by its
      // literal name.
      factory.setNamespaceAware(false);
      DocumentBuilder builder;
      Document doc = null;
      try {
        builder = factory.newDocumentBuilder();
        doc = builder.parse(connection.getInputStream());
        Node error = XPathAPI.selectSingleNode(doc,
            "/ErrorResponse");
        if (error != null) {
          String code = "Unbekannt";
          Node codeNode = XPathAPI.selectSingleNode(doc,
              "/ErrorResponse/ErrorCode/text()");
          if (codeNode != null)
            code = codeNode.getNodeValue();
          String info = "Unbekannt";
          Node infoNode = XPathAPI.selectSingleNode(doc,
              "/ErrorResponse/Info/text()");
          if (infoNode != null)
            info = infoNode.getNodeValue();
          // The message is the Info text, or "Unbekannt" when no Info text is present.
          throw new Exception(info);
        }
      } catch (IOException e) {
        throw e;
      } catch (Exception e) {
        e.printStackTrace();
        throw new Exception(e.getMessage());
      }
      return doc;
    }
    return null;
  }

  public BPKCalculatorServlet() {
  }

  public static void main(String[] args) throws Exception {
    Document doc = Utils.readDocFromIsNoNS(
        new FileInputStream("c:/temp/identity.xml"));
    BPKCalculatorServlet servlet = new BPKCalculatorServlet();
  }

}
