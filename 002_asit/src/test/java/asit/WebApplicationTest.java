/*
 * Runs the web application in Jetty against local SOAP servers for MOA-SP, MOA-SS and MOA-ZS, and
 * drives its servlets over plain HTTP the way a browser or the citizen-card software would. The
 * class-level setup creates a key store and trust folder, starts the three servers on their own
 * paths, and starts the application with their URLs. A JVM-wide cookie manager carries the session
 * cookie from request to request, and it is emptied before each test. The helpers get, send, post
 * and read do the HTTP work, sign asks MOA-SS for signatures, and the tests check the returned
 * pages, the session, the role database and files on disk.
 */
package asit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import asit.bescheid.BescheidDaten;
import asit.common.Utils;
import asit.moa.client.ClientFactory;
import asit.moa.client.MOAClientsTest;
import asit.moa.client.sign.CreateSignatureClient;
import asit.moa.client.sign.SingleSignatureInfo;
import asit.moa.moaid.Citizen;
import asit.moa.moaid.manager.JDBCRoleManager;
import asit.moa.moaid.manager.JDBCRoleManagerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import stubs.moa.MoaSP;
import stubs.moa.MoaSS;
import stubs.moa.MoaZS;
import stubs.moa.SoapServer;

/** The web application in Jetty against the MOA stand-ins, driven over HTTP. */
public class WebApplicationTest {

	/**
	 * Namespace of the recipient notification, bound to prefix n both in the XML built by
	 * signedNotification and in the XPath given to the signature request.
	 */
	static final String NOTIFICATION = "http://reference.e-government.org/namespace/zuse/recipientnotification/10#";

	/**
	 * A JUnit class rule, so the folder exists before start runs and is deleted after stop; trust
	 * folder, key store, outbox and application folder all live in it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Started once in start and stopped in stop, so every test talks to the same three servers.
	 */
	static SoapServer sp, ss, zs;
	/**
	 * Folder that MoaZS writes deliveries into; moazsQuickTest looks for the delivered attachment
	 * here.
	 */
	static File outbox;
	static WebApplication app;
	/**
	 * Installed as the default CookieHandler, so each HttpURLConnection sends back the JSESSIONID
	 * it received and a test keeps one server session across its requests.
	 */
	static CookieManager cookies = new CookieManager();

	@BeforeClass
	public static void start() throws Exception {
		// The trust/Test folder matches the trust profile name "Test" given to the application and
		// to the configuration form.
		File trust = tmp.newFolder("trust"), keyStore = new File(tmp.getRoot(), "ss.p12");
		// KG_test is the key identifier that sign, configuration and the quick test all use, so it
		// must match here.
		MoaSS.createKeyStore(keyStore, "pw".toCharArray(), "KG_test", new File(trust, "Test"));
		// Port 0 is passed and the real address is always taken from url() afterwards, never fixed
		// in the test.
		sp = new MoaSP(trust).start(0, "/sp");
		ss = new MoaSS(keyStore, "pw".toCharArray()).start(0, "/ss");
		outbox = tmp.newFolder("outbox");
		zs = new MoaZS(outbox, null, 0).start(0, "/zs");
		// Reads the key store back to export the KG_test certificate in its encoded form, which
		// the application gets as its cert parameter.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(keyStore), "pw".toCharArray());
		File cert = tmp.newFile("sigcert.cer");
		Files.write(cert.toPath(), ks.getCertificate("KG_test").getEncoded());

		// The parameters the application is started with: the MOA-SP URL, the trust profile, the
		// certificate file and the MOA-ZS URL.
		Map<String, String> params = new HashMap<String, String>();
		params.put("moaspurl", sp.url("/sp"));
		params.put("trustprofile", "Test");
		params.put("cert", cert.getPath());
		params.put("moazsurl", zs.url("/zs"));
		app = new WebApplication(tmp.newFolder("app"), params);
		// Set only after the application is up, and process-wide, so every later connection in
		// this JVM shares these cookies.
		CookieHandler.setDefault(cookies);
	}

	@AfterClass
	public static void stop() throws Exception {
		// The application is stopped before the servers it calls.
		app.stop();
		for (SoapServer s : new SoapServer[] { sp, ss, zs })
			s.stop();
	}

	/** Each test starts with a new session. */
	@Before
	public void newSession() {
		// Removing all cookies drops JSESSIONID, so the next request gets a new session from the
		// server.
		cookies.getCookieStore().removeAll();
	}

	/**
	 * Plain GET; read fails the test on any status other than 200.
	 */
	static String get(String path) throws Exception {
		return read((HttpURLConnection) new URL(app.url(path)).openConnection());
	}

	/** Sends the form (name, value, name, value, ...) by POST. */
	static HttpURLConnection send(String path, String... form) throws Exception {
		// The connection is returned unread, so callers such as paperNotificationPreview can look
		// at headers before read fetches the body.
		HttpURLConnection conn = (HttpURLConnection) new URL(app.url(path)).openConnection();
		// Enabling output turns the request into a POST.
		conn.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		// Only values are URL-encoded, names go in as they are; for ("a", "b c", "d", "e") the
		// body is "a=b+c&d=e". An odd number of arguments fails with an index error at form[i +
		// 1].
		for (int i = 0; i < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		// The body must be written and closed before the response is asked for in read.
		out.close();
		return conn;
	}

	static String post(String path, String... form) throws Exception {
		return read(send(path, form));
	}

	/**
	 * The status check follows redirects, since HttpURLConnection follows them by default;
	 * postalAddressAndEckData relies on this.
	 */
	static String read(HttpURLConnection conn) throws Exception {
		assertEquals(conn.getURL().toString(), 200, conn.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		// Copies the whole body, which is then decoded as UTF-8.
		Utils.dumpInputOutputStream(in, out);
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Identification value put into every identity link; bpkRegistered looks the citizen up by it.
	 */
	static final String BPK = "nqO5hb3XLkVCFnO8UoDdfJmYHWs=";

	/**
	 * Posts an identity link with the given name elements, signed by MOA-SS or not, to its DataURL as the
	 * citizen-card software does; returns the page the answer redirects to.
	 */
	static String register(String name, boolean signed) throws Exception {
		// The name is spliced in as raw markup, so callers pass pr:GivenName/pr:FamilyName
		// elements, or an empty string for an identity link without a name.
		String assertion = "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\" "
				+ "xmlns:pr=\"http://reference.e-government.gv.at/namespace/persondata/20020228#\"><saml:AttributeStatement><saml:Subject>"
				+ "<saml:SubjectConfirmation><saml:SubjectConfirmationData><pr:Person><pr:Identification><pr:Value>" + BPK + "</pr:Value>"
				+ "<pr:Type>urn:publicid:gv.at:wbpk+FN+468924i</pr:Type></pr:Identification><pr:Name>" + name + "</pr:Name>"
				+ "<pr:DateOfBirth>1970-01-02</pr:DateOfBirth></pr:Person></saml:SubjectConfirmationData></saml:SubjectConfirmation>"
				+ "</saml:Subject></saml:AttributeStatement></saml:Assertion>";
		if (signed) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Has MOA-SS add an enveloped signature over the assertion root with prefix saml
			// bound, then serializes the signed document.
			Utils.serializeElement(sign(MOAClientsTest.enveloped(Utils.parseXMLString(assertion).getDocumentElement(), "/saml:Assertion",
					1, "saml", "urn:oasis:names:tc:SAML:1.0:assertion")), out);
			// The XML declaration is stripped because the assertion is embedded inside
			// sl:XMLContent below, where a declaration may not appear.
			assertion = out.toString("UTF-8").replaceFirst("<\\?xml[^>]*>", "");
		}
		// Posts the InfoboxReadResponse as the XMLResponse field to the DataURL servlet, as the
		// citizen-card software would.
		String answer = post("BPKCalculatorServlet", "XMLResponse", "<sl:InfoboxReadResponse xmlns:sl=\"http://www.buergerkarte.at/namespaces/securitylayer/1.2#\">"
				+ "<sl:BinaryFileData><sl:XMLContent>" + assertion + "</sl:XMLContent></sl:BinaryFileData></sl:InfoboxReadResponse>");
		// The servlet answers with a form that starts with XMLRequest set to an encoded <ok/> and
		// then carries a RedirectURL field.
		assertTrue(answer, answer.startsWith("XMLRequest=" + URLEncoder.encode("<ok/>", "UTF-8")));
		// (?s) lets .* run across line breaks; the value after &RedirectURL= up to the first
		// whitespace is taken and URL-decoded.
		String redirect = URLDecoder.decode(answer.replaceAll("(?s).*&RedirectURL=(\\S*).*", "$1"), "UTF-8");
		assertTrue(redirect, redirect.startsWith(app.url("register.jsp?action=")));
		// Follows the redirect in the same session, since the cookies are shared, and returns the
		// register.jsp result page.
		return read((HttpURLConnection) new URL(redirect).openConnection());
	}

	/**
	 * The citizen of the signed identity link and his bPK are registered in the role database; posted again, the
	 * bPK is refused. An identity link without signature registers no one.
	 */
	@Test
	public void bpkRegistered() throws Exception {
		// Starts from a newly created role database, which the empty-list checks depend on.
		JDBCRoleManagerTest.createRoleDatabase();
		String name = "<pr:GivenName>Max</pr:GivenName><pr:FamilyName primary=\"undefined\">Mustermann</pr:FamilyName>";
		// The unsigned identity link must fail before anything is written.
		String page = register(name, false);
		assertTrue(page, page.contains("Ergebnis: error"));
		assertEquals(Arrays.asList(), new JDBCRoleManager(JDBCRoleManagerTest.URL).getCitizens());
		page = register(name, true);
		assertTrue(page, page.contains("Ergebnis: success"));
		JDBCRoleManager manager = new JDBCRoleManager(JDBCRoleManagerTest.URL);
		Citizen max = JDBCRoleManagerTest.citizen("Max", "Mustermann", "1970-01-02");
		assertEquals(Arrays.asList(max), manager.getCitizens());
		// The citizen found by person data and the one found by bPK must be the same row.
		assertEquals(manager.getCitizenId(max), manager.getCitizenId(BPK));
		// A third registration with the same bPK is refused as a duplicate.
		page = register(name, true);
		assertTrue(page, page.contains("Ergebnis: error") && page.contains("Fehler: BPK existiert bereits."));
	}

	/** An identity link without a name registers no one. */
	@Test
	public void identityLinkWithoutName() throws Exception {
		JDBCRoleManagerTest.createRoleDatabase();
		String page = register("", true);
		assertTrue(page, page.contains("Ergebnis: error"));
		assertEquals(Arrays.asList(), new JDBCRoleManager(JDBCRoleManagerTest.URL).getCitizens());
	}

	/** The Security-Layer form that reads the identity link from the citizen card. */
	@Test
	public void identityLinkRequestPage() throws Exception {
		// The form must post to the local Security-Layer address and name this servlet as its
		// DataURL.
		String page = get("ReadIdentityLinkRequestServlet");
		assertTrue(page, page.contains("<form name=\"slreq\""));
		assertTrue(page.contains("action=\"http://127.0.0.1:3495/http-security-layer-request\""));
		assertTrue(page.contains("&lt;sl:InfoboxIdentifier&gt;IdentityLink&lt;/sl:InfoboxIdentifier&gt;"));
		assertTrue(page.contains("name=\"DataURL\" value=\"http://127.0.0.1:8080/asit/BPKCalculatorServlet\""));
	}

	/** The XML document of the session, only for the session's own id. */
	@Test
	public void showData() throws Exception {
		// Besides checking the empty case, this first request creates the session whose JSESSIONID
		// cookie the loop below reads.
		assertTrue(get("showData").contains("Nicht gefunden"));
		String id = null;
		for (HttpCookie c : cookies.getCookieStore().getCookies())
			if ("JSESSIONID".equals(c.getName()))
				id = c.getValue();
		// Puts the document straight into the server-side session, bypassing the servlets.
		app.session(id).setAttribute("xmldata", Utils.parseXMLString("<a:Daten xmlns:a=\"urn:a\">Hallo</a:Daten>"));
		// Only the part of the cookie value before the first dot is sent; "abc.x" becomes "abc".
		assertTrue(get("showData?sessionid=" + id.replaceAll("\\..*", "")).endsWith("<a:Daten xmlns:a=\"urn:a\">Hallo</a:Daten>"));
		// An id that is not the session's own finds nothing.
		assertTrue(get("showData?sessionid=other").contains("Nicht gefunden"));
	}

	/** The Bescheid of the session (a template put there by NotificationService) with the configured style sheet. */
	@Test
	public void showBescheid() throws Exception {
		// Before display no Bescheid is in the session.
		assertTrue(get("ShowBescheid").contains("Nicht gefunden"));
		// Displaying the notification puts the template Bescheid into the session, so ShowBescheid
		// now finds it.
		assertTrue(get("NotificationService.do?action=display").contains("Bescheid GZ 1/2026: Mustergenehmigung"));
		Properties config = new Properties();
		// The style sheet URL is read from the application's config rather than fixed, so the
		// check follows whatever the file holds.
		config.load(new FileInputStream(app.file("WEB-INF/res/config.properties")));
		String xml = get("ShowBescheid");
		// The style sheet instruction must come directly before the b:Bescheid root.
		assertTrue(xml, xml.contains("<?xml-stylesheet type=\"text/xsl\" href=\"" + config.getProperty("SSURL") + "\"?><b:Bescheid"));
		assertTrue(xml.contains("<b:Geschaeftszahl>GZ 1/2026</b:Geschaeftszahl>"));
		assertTrue(xml.contains("<b:Rechtsmittelbelehrung>Gegen diesen Bescheid ist die Berufung zul\u00e4ssig.</b:Rechtsmittelbelehrung>"));

		// the template read back keeps its Adressat's nationality and the party of a Parteienantrag without text
		String template = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/res/bescheide/00.xml").toPath()), "UTF-8")
				.replace("</p:Familienname>", "</p:Familienname><p:Staatsangehoerigkeit><p:ISOCode3>AUT</p:ISOCode3>"
						+ "<p:StaatsnameDE>\u00d6sterreich</p:StaatsnameDE></p:Staatsangehoerigkeit>")
				.replace("<b:Betreff>", "<b:Spruchteil><b:Parteienantrag><b:Partei><p:KompaktePersonenDaten><p:KompakteNatuerlichePerson>"
						+ "<p:Vorname>Erika</p:Vorname><p:Familienname>Musterfrau</p:Familienname></p:KompakteNatuerlichePerson>"
						+ "</p:KompaktePersonenDaten></b:Partei></b:Parteienantrag></b:Spruchteil><b:Betreff>");
		// Round trip through BescheidDaten: update reads the template read from src/main/webapp
		// (relative to the working directory), and toElement writes it back, so the injected
		// nationality and Parteienantrag party must survive both steps.
		BescheidDaten daten = new BescheidDaten();
		daten.update(Utils.parseXMLString(template).getDocumentElement());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Utils.serializeElement(daten.getBescheid().toElement(Utils.createEmptyDocumentNS()), out);
		xml = out.toString("UTF-8");
		assertTrue(xml, xml.contains("AUT</p:ISOCode3><p:StaatsnameDE>\u00d6sterreich</p:StaatsnameDE>"));
		assertTrue(xml, xml.contains("<p:Vorname>Erika</p:Vorname>"));
	}

	/** The quick test delivers to the MOA-ZS of the settings and shows the MZS id under which MOA-ZS files the data. */
	@Test
	public void moazsQuickTest() throws Exception {
		// Posts the quick-test form with key group KG_test and the text Hallo as data.
		String page = post("MOAZSClientQuickTest", "senderdata", "profile", "keygroup", "KG_test",
				"vorname", "Max", "nachname", "Mustermann", "email", "max@example.org", "appid", "app-1", "data", "Hallo");
		assertTrue(page, page.contains("Antwort: PartialSuccess"));
		// Takes the hexadecimal id that follows "MZS-ID: " on the page; the delivery lands in the
		// folder MZS followed by that id.
		String mzsId = page.replaceAll("(?s).*MZS-ID: ([0-9a-f]+)<.*", "$1");
		File delivered = new File(outbox, "MZS" + mzsId + "/anhang.txt");
		// Delivery happens in the background, so the file is polled for up to 100 times 100 ms; if
		// it never appears, readAllBytes below fails.
		for (int i = 0; i < 100 && !delivered.exists(); i++)
			Thread.sleep(100);
		// One more pause after the file appears, giving the writer time to finish before the
		// content is read.
		Thread.sleep(100);
		assertEquals("Hallo", new String(Files.readAllBytes(delivered.toPath()), "UTF-8"));
	}

	/** The fields of a paper notification. */
	static Map<String, String> notification() {
		// A LinkedHashMap keeps insertion order, so pairs sends the fields in this order.
		Map<String, String> n = new LinkedHashMap<String, String>();
		n.put("sender", "Musterbeh\u00f6rde");
		n.put("gz", "GZ 1/2026");
		n.put("zq", "nonRSa");
		n.put("zuse", "Zustelldienst");
		n.put("erste", "2026-12-01");
		n.put("zweite", "2026-12-03");
		n.put("name", "Max Mustermann");
		n.put("strasse", "Musterstrasse 1");
		n.put("plz", "1010");
		n.put("gemeinde", "Wien");
		return n;
	}

	/**
	 * The recipient notification as the delivery server makes it, signed by
	 * MOA-SS: its signing time and signature value are added to the fields, as
	 * they are printed on paper.
	 */
	static Map<String, String> signedNotification() throws Exception {
		Map<String, String> n = notification();
		// Built from the same field values, so the printed fields and the signed content agree
		// until a test changes one.
		String xml = "<n:RecipientNotification xmlns:n=\"" + NOTIFICATION + "\" xmlns:dsig=\"http://www.w3.org/2000/09/xmldsig#\">"
				+ "<n:Sender>" + n.get("sender") + "</n:Sender><n:DeliveryID>" + n.get("gz") + "</n:DeliveryID>"
				+ "<n:DeliveryQuality>" + n.get("zq") + "</n:DeliveryQuality><n:Recipient><n:Name>" + n.get("name")
				+ "</n:Name><n:AddressLine>" + n.get("strasse") + "</n:AddressLine><n:PostalCode>" + n.get("plz")
				+ "</n:PostalCode><n:Municipality>" + n.get("gemeinde") + "</n:Municipality></n:Recipient>"
				+ "<n:FirstNotification>" + n.get("erste") + "</n:FirstNotification><n:DueDate>" + n.get("zweite")
				+ "</n:DueDate></n:RecipientNotification>";
		SingleSignatureInfo info = MOAClientsTest.enveloped(Utils.parseXMLString(xml).getDocumentElement(), "/n:RecipientNotification",
				6, "n", NOTIFICATION);
		// Marks the signature request as Security-Layer conform.
		info.setIsSecurityLayerConform(true);
		Element signed = sign(info);
		// Looks elements up by qualified tag name and takes the first match, so this depends on
		// the etsi and dsig prefixes used in the signed output.
		n.put("sigtime", signed.getElementsByTagName("etsi:SigningTime").item(0).getTextContent());
		n.put("sigvalue", signed.getElementsByTagName("dsig:SignatureValue").item(0).getTextContent());
		return n;
	}

	/** Signs with the key KG_test of MOA-SS; returns the signed document. */
	static Element sign(SingleSignatureInfo info) throws Exception {
		// Every signature in these tests is made with key KG_test on the MoaSS server started in
		// start.
		CreateSignatureClient client = ClientFactory.getSignatureClient();
		client.setKeyIdentifier("KG_test");
		client.setSingleSignatureInfos(new SingleSignatureInfo[] { info });
		return client.sendSignatureRequest(ss.url("/ss"));
	}

	static String[] pairs(Map<String, String> form) {
		// Flattens the map into the name, value, name, value array that send expects; for a map of
		// n entries the array has 2n slots.
		String[] pairs = new String[form.size() * 2];
		int i = 0;
		for (Map.Entry<String, String> e : form.entrySet()) {
			pairs[i++] = e.getKey();
			pairs[i++] = e.getValue();
		}
		return pairs;
	}

	/** The printed signature of MOA-SS verifies through MOA-SP; once the printed data were changed, it does not. */
	@Test
	public void paperNotificationVerifiesAndChangedPaperNotificationFails() throws Exception {
		Map<String, String> n = signedNotification();
		// The signed fields, signing time and signature value are posted as typed from paper.
		String page = post("PapierVerificationService", pairs(n));
		assertTrue(page, page.contains("Signatur konnte erfolgreich durchgef&uuml;hrt werden."));
		assertTrue(page.contains("Wurzelzertifikat konnte konstruiert werden."));
		assertTrue(page.contains("MOA-SS KG_test, , Security, AT"));

		// Changing one printed field after signing must make verification fail.
		n.put("name", "Moritz Mustermann");
		assertTrue(post("PapierVerificationService", pairs(n)).contains("Signatur konnte NICHT erfolgreich durchgef&uuml;hrt werden."));
	}

	/** A missing field is shown with its error, the form keeps what was typed. */
	@Test
	public void paperNotificationFieldMissing() throws Exception {
		Map<String, String> n = notification();
		// The field is left out of the request entirely, not sent empty.
		n.remove("plz");
		String page = post("PapierVerificationService", pairs(n));
		assertTrue(page, page.contains("<input name=\"plz\" value=\"\"> Die Postleitzahl darf nicht leer sein."));
		assertTrue(page.contains("<input name=\"name\" value=\"Max Mustermann\"> </td>"));
	}

	/** The preview of the notification is a PDF. */
	@Test
	public void paperNotificationPreview() throws Exception {
		Map<String, String> n = signedNotification();
		// Adding the preview field asks for the PDF instead of the result page.
		n.put("preview", "PDF-Vorschau");
		// send is used so the content type can be checked before read takes the body.
		HttpURLConnection conn = send("PapierVerificationService", pairs(n));
		assertEquals("application/pdf", conn.getContentType());
		assertTrue(read(conn).startsWith("%PDF-"));
	}

	/**
	 * Only the MOA-SP host varies between callers; an empty value is what invalidConfiguration
	 * uses to trigger its error.
	 */
	static String[] configuration(String moaspHost) {
		return new String[] { "MOASSHost", ss.url("/ss"), "MOASSKeyIdentifier", "KG_test", "MOASPHost", moaspHost,
				"MOASPTrustProfile", "Test", "MOASPCertificate", "WEB-INF/res/sigcert.cer", "MOAZSURL", zs.url("/zs"),
				"SSURL", "http://127.0.0.1/bescheid.xsl", "MOASender", "Musterbeh\u00f6rde", "MOAZSSender", "Absender",
				"MOAZSKeyIdentifier", "KG_test" };
	}

	/** The configuration is saved to config.properties and read back from it. */
	@Test
	public void configurationSaved() throws Exception {
		// On success the values are written to config.properties and shown again in the change
		// form.
		assertTrue(post("ConfigurationService.do", configuration(sp.url("/sp"))).contains("Konfiguration erfolgreich aktualisiert."));
		Properties saved = new Properties();
		saved.load(new FileInputStream(app.file("WEB-INF/res/config.properties")));
		assertEquals(sp.url("/sp"), saved.getProperty("MOASPHost"));
		assertEquals("Musterbeh\u00f6rde", saved.getProperty("MOASender"));
		String form = get("ConfigurationService.do?action=change");
		assertTrue(form, form.contains("name=\"MOASPHost\" size=\"70\" value=\"" + sp.url("/sp") + "\""));
		assertTrue(form.contains("name=\"MOAZSURL\" size=\"70\" value=\"" + zs.url("/zs") + "\""));
	}

	/** An invalid configuration shows its errors and is not saved. */
	@Test
	public void invalidConfiguration() throws Exception {
		// The file is compared byte for byte before and after, so a rejected form must leave it
		// untouched.
		byte[] before = Files.readAllBytes(app.file("WEB-INF/res/config.properties").toPath());
		String page = post("ConfigurationService.do", configuration(""));
		assertTrue(page, page.contains("<ul><li>MOA-SP URL darf nicht leer sein.</li></ul>"));
		assertFalse(page.contains("erfolgreich"));
		assertEquals(new String(before, "UTF-8"), new String(Files.readAllBytes(app.file("WEB-INF/res/config.properties").toPath()), "UTF-8"));
	}

	/** The postal address of the Adressat and the field name of a further key data are edited in the Bescheid. */
	@Test
	public void postalAddressAndEckData() throws Exception {
		get("NotificationService.do?action=display");
		// The backlink is URL-encoded because it carries its own query string.
		String form = get("PostalAddressService.do?action=edit&location=address&backlink=NotificationService.do%3Faction%3Ddisplay");
		assertTrue(form, form.contains("name=\"PGemeinde\" value=\"Wien\""));
		assertTrue(form.contains("<option value=\"AT - \u00d6sterreich\">"));
		// send is used so that, after read, getURL shows where the redirect led.
		HttpURLConnection saved = send("PostalAddressService.do", "action", "save", "location", "address", "backlink",
				"NotificationService.do?action=display", "PStaatsangehoerigkeit", "AT - \u00d6sterreich", "PPostleitzahl",
				"8010", "PGemeinde", "Graz", "PStrassenname", "Hauptplatz", "POrientierungsnummer", "1");
		String page = read(saved);
		assertTrue(page, page.contains("Hauptplatz, 1 - 8010 -  Graz (AT - \u00d6sterreich)"));
		// the page of the backlink is asked for anew, by a redirect
		assertEquals(app.url("NotificationService.do?action=display"), saved.getURL().toString());

		// Index 0 is the first further key data, whose field name is edited to Kennzahl below.
		assertTrue(get("PostalAddressService.do?action=editeckdata&index=0").contains("name=\"EFeldName\" value=\"Aktenzeichen\""));
		page = post("PostalAddressService.do", "action", "saveeckdata", "index", "0", "EFeldName", "Kennzahl");
		// The list shows the new field name with the value it already had.
		assertTrue(page, page.contains("<li>Kennzahl: 4711 "));
		// the postal address of a further key data not yet in the list is added to it
		post("PostalAddressService.do", "action", "save", "location", "eckdaten", "index", "3", "backlink",
				"NotificationService.do?action=display", "PPostleitzahl", "8020", "PGemeinde", "Graz", "PStrassenname", "Annenstrasse");

		// The added entry has an empty Feldname and holds only the postal address.
		String xml = get("ShowBescheid");
		assertTrue(xml, xml.contains("<b:TypPerson><b:Feldname/><b:Person><p:KompaktePostAdresse>"));
		assertTrue(xml.contains("<p:Strassenname>Annenstrasse</p:Strassenname>"));
		assertTrue(xml, xml.contains("<p:KompaktePostAdresse><p:Staatscode>AT</p:Staatscode><p:Staatsname>\u00d6sterreich</p:Staatsname>"
				+ "<p:Postleitzahl>8010</p:Postleitzahl><p:Gemeinde>Graz</p:Gemeinde>"));
		assertTrue(xml.contains("<b:Feldname>Kennzahl</b:Feldname>"));

		// rendered with the style sheet of the application, as the browser does
		StringWriter html = new StringWriter();
		// The XML is rendered with bescheid.xsl fetched from the application, as a browser would
		// do it.
		TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(get("bescheid.xsl"))))
				.transform(new StreamSource(new StringReader(xml)), new StreamResult(html));
		// The new postal address must appear as the recipient block of the rendered HTML.
		assertTrue(html.toString(), html.toString().contains("<p>Max Mustermann<br/>Hauptplatz 1<br/>8010 Graz</p>"));
	}
}
