/*
 * A servlet that takes the form fields of a paper delivery notification, validates them, and then
 * either renders the notification as a PDF postcard or has its signature checked through a MOA-SP
 * service. init() loads the signing certificate, creates an RSA private key, configures IXSIL and
 * builds one verification client, all stored in fields. doPost() collects field errors in a
 * Hashtable and returns to index.jsp if any exist. Otherwise it builds a PaperNotification from
 * the fields and the shared certificate, key and client, and the preview parameter chooses PDF
 * output or forwarding to verify_result.jsp.
 */
package asit.verifier.paper;

import asit.common.Utils;
import asit.moa.client.ClientFactory;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;
import iaik.security.provider.IAIK;
import iaik.security.rsa.RSAPrivateKey;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Dieses Servlet dient zur Verifikation von Papier-Zustellungsverstaendigungen
 * sowie zur Darstellung von PDF-Zustellungsverstaendigungen.
 */
public class PapierVerificationService extends HttpServlet {
  /**
   * Static, so every servlet instance in the class loader sees the certificate loaded by the
   * latest init().
   */
  private static X509Certificate cert_ = null;

  /**
   * A new 2048-bit key is generated on each init(), so it changes whenever the servlet is
   * initialised again.
   */
  private static RSAPrivateKey privateKey_ = null;

  /**
   * Endpoint passed to verifySignature. It stays null if the moaspurl init parameter is absent.
   */
  private static String moaspUrl_ = null;

  /**
   * One client, configured once with trust profile and namespaces, and handed to every
   * notification this instance builds.
   */
  private VerifySignatureClient client_;

  /**
   * A file: URL built from the real path of bildmarke.jpg. It is inserted into the postcard
   * stylesheet in place of BILD_MARKE_URL.
   */
  private static URL bildMarkeURL_ = null;

  public PapierVerificationService() {

  }

  public void init() throws ServletException {
    try {
      // Registers the provider that the KeyPairGenerator lookup below names as "IAIK", so it must
      // run first.
      Security.addProvider(new IAIK());
      String bildmarkePath = getServletContext().getRealPath(
          "/bildmarke.jpg");
      bildMarkeURL_ = new URL("file:" + bildmarkePath);

      String ixsilInitParameter = getServletContext()
          .getInitParameter("ixsilinit");
      // Without the ixsilinit context parameter, the init.properties file bundled under WEB-INF is
      // used.
      if (ixsilInitParameter == null) {

        String path = getServletContext().getRealPath(
            "/WEB-INF/res/ixsilinit/properties/init.properties");
        URL initFileURL = new URL("file:" + path);
        IXSILInit.init(new URI(initFileURL.toString()));
      } else {
        IXSILInit.init(new URI(ixsilInitParameter));
      }

      // Init Cert
      String certParameter = getServletContext().getInitParameter(
          "cert");
      // The cert parameter, if set, is read as a file system path, not a web-app resource.
      if (certParameter == null) {

        String path = getServletContext().getRealPath(
            "/WEB-INF/res/sigcert.cer");
        cert_ = new X509Certificate(new FileInputStream(path));
      } else {
        cert_ = new X509Certificate(new FileInputStream(certParameter));
      }

      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA",
          "IAIK");
      generator.initialize(2048);
      privateKey_ = (RSAPrivateKey) generator.generateKeyPair()
          .getPrivate();

      // Any exception here or above is caught at the end of init(). Fields assigned before the
      // failure keep their values, and later ones stay null.
      moaspUrl_ = getServletContext().getInitParameter("moaspurl");
      if (moaspUrl_ == null) {
        throw new Exception("Keine URL fuer MOA-SP angegeben.");
      }

      String trustProfile = getServletContext().getInitParameter(
          "trustprofile");
      if (trustProfile == null) {
        throw new Exception("Trustprofile must not be null.");
      }
      client_ = ClientFactory.getVerifySignatureClient();
      client_.setTrustProfileID(trustProfile);
      // Registers the dsig and n prefixes with the client, presumably for resolving prefixed
      // expressions in the notification XML.
      client_.addAdditionalNamespace("dsig",
          "http://www.w3.org/2000/09/xmldsig#");
      client_
          .addAdditionalNamespace("n",
              "http://reference.e-government.org/namespace/zuse/recipientnotification/10#");

    } catch (Exception e) {
      // The failure is only logged and destroy() is called. No exception leaves init(), so the
      // servlet still receives requests.
      e.printStackTrace();
      destroy();
    }
  }

  protected void doGet(HttpServletRequest request,
      HttpServletResponse response) throws ServletException,
      IOException {
    doPost(request, response);
  }

  /**
   * Records errorMessage under identifier when str is null or "". Each field is checked once, so
   * no key is written twice.
   */
  protected void check(String str, String identifier,
      Hashtable table, String errorMessage) {
    if (str == null || "".equals(str)) {
      table.put(identifier, errorMessage);
    }
  }

  protected void doPost(HttpServletRequest request,
      HttpServletResponse response) throws ServletException,
      IOException {
    
    Hashtable table = new Hashtable();
    request.getParameter("verify");
    String preview = request.getParameter("preview");

    String senderName = request.getParameter("sender");
    check(senderName, "sender", table,
        "Der Sendername darf nicht leer sein.");
    String geschaeftsZahl = request.getParameter("gz");
    check(geschaeftsZahl, "gz", table,
        "Die Gesch&auml;ftszahl darf nicht leer sein.");
    String zustellQualitaet = request.getParameter("zq");
    String zustellServer = request.getParameter("zuse");
    check(zustellServer, "zuse", table,
        "Der Name des Zustellservers darf nicht leer sein.");
    String ersteVerstaendigung = request.getParameter("erste");
    String zweiteVerstaendigung = request.getParameter("zweite");
    String name = request.getParameter("name");
    check(name, "name", table,
        "Die Angabe des Namens darf nicht leer sein.");
    String strasse = request.getParameter("strasse");
    check(strasse, "strasse", table,
        "Die Strassenangabe darf nicht leer sein.");
    String gemeinde = request.getParameter("gemeinde");
    check(gemeinde, "gemeinde", table,
        "Die Angabe der Gemeinde darf nicht leer sein.");
    String plz = request.getParameter("plz");
    check(plz, "plz", table,
        "Die Postleitzahl darf nicht leer sein.");
    String signatureTime = request.getParameter("sigtime");
    check(signatureTime, "sigtime", table,
        "Der Signaturzeitpunkt darf nicht leer sein.");
    String signatureValue = request.getParameter("sigvalue");
    check(signatureValue, "sigvalue", table,
        "Der Signaturwert darf nicht leer sein.");

    // SimpleDateFormat is lenient by default, so "2005-13-01" parses as 2006-01-01. Only text that
    // does not match the yyyy-MM-dd pattern produces an error.
    SimpleDateFormat format = new SimpleDateFormat(
        "yyyy-MM-dd");
    Date erste = null;
    try {
      // A missing parameter makes parse(null) throw. The catch then records the same format error
      // as for bad text.
      erste = format.parse(ersteVerstaendigung);
    } catch (Exception e) {
      table.put("erste",
          "Das angegebene Datum entspricht nicht vorausgesetztem Format.");
    }

    Date zweite = null;
    try {
      zweite = format.parse(zweiteVerstaendigung);
    } catch (Exception e) {
      table.put("zweite",
          "Das angegebene Datum entspricht nicht vorausgesetztem Format.");
    }

    // All field errors are gathered before this point, so index.jsp receives every message at once
    // under the "errors" attribute.
    if (!table.isEmpty()) {
      request.setAttribute("errors", table);
      request.getRequestDispatcher("index.jsp").forward(
          request, response);
      return;
    }

    PaperNotification notification = new PaperNotification();
    notification.setSenderName(senderName);
    notification.setDeliveryId(geschaeftsZahl);
    notification.setDeliveryQuality(zustellQualitaet);
    notification.setFirstNotification(erste);
    notification.setBase64SignatureValue(signatureValue);
    notification.setMunicipality(gemeinde);
    notification.setRecipientAdressLine(strasse);
    notification.setRecipientName(name);
    notification.setRecipientPostalCode(plz);
    notification.setDueDate(zweite);
    notification.setSigningTime(signatureTime);
    // Certificate, key and client are the shared objects from init(), not copies made per request.
    notification.setCert(cert_);
    notification.setKey(privateKey_);
    notification.setClient(client_);

    // Only the presence of preview matters. Any value, even an empty one, selects PDF output.
    if (preview != null) {
      try {

        // Loaded from the classpath, unlike the image, which is resolved against the web-app
        // directory.
        InputStream postKarteIS = PapierVerificationService.class
            .getClassLoader().getResourceAsStream("postkarte.xsl");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        Utils.dumpInputOutputStream(postKarteIS, bos);
        // The stylesheet is decoded and re-encoded with the platform default charset before being
        // passed to getPDFNotification.
        String replacedPostKarte = Utils.replaceVariable(
            bos.toString(), "BILD_MARKE_URL", bildMarkeURL_
                .toString());
        ByteArrayInputStream formattedIS = new ByteArrayInputStream(
            replacedPostKarte.getBytes());
        InputStream is = notification.getPDFNotification(formattedIS);
        // The whole PDF is buffered first so that Content-Length can be set before any body bytes
        // are written.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.dumpInputOutputStream(is, out);
        response.setContentType("application/pdf");
        response.setContentLength(out.size());
        Utils.dumpInputOutputStream(new ByteArrayInputStream(out
            .toByteArray()), response.getOutputStream());
        return;
      } catch (Exception e) {
        e.printStackTrace();
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
            "Interner Server Fehler - "+e.getMessage());
        return;
      }
    }

    // Reached only when preview is absent. Errors from verification or forwarding become an HTTP
    // 500 response carrying the exception message.
    try {
      VerifyResult result = notification
          .verifySignature(moaspUrl_);
      // Copies the VerifyResult into request attributes that verify_result.jsp reads after the
      // forward.
      Utils.mapVerifyResultToJSP(result, request);

      request.getRequestDispatcher("verify_result.jsp")
          .forward(request, response);
      return;
    } catch (Exception e) {
      e.printStackTrace();
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
          "Interner Server Fehler - "+e.getMessage());
      return;
    }

  }

 
}
