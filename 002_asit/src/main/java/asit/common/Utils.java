/*
 * Static helpers for XML, SOAP, Base64, TLS and the verification result page, with no shared
 * state: each call stands alone. Every parse and every empty document goes through
 * getDocumentBuilderFactory, so each gets a fresh factory with external entities and external DTD
 * loading switched off, and the caller chooses namespace awareness. packIntoSoap builds on
 * createEmptyDocumentNS, and inputStreamToBase64 builds on dumpInputOutputStream.
 * configureHTTPSConnection reads its stores through loadKeyStore.
 */
package asit.common;

import asit.moa.client.SOAPConstants;
import asit.moa.client.exception.ClientException;
import asit.moa.client.verify.VerifyResult;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.util.DOMUtilsImpl;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServletRequest;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Common helpers: XML parsing and serializing, SOAP packing, Base64, texts.
 */
public class Utils {

	/**
	 * A new, not namespace aware factory that neither loads external DTDs nor
	 * resolves external entities.
	 */
	public static DocumentBuilderFactory getDocumentBuilderFactory() throws ParserConfigurationException {
		// A new factory on each call, because callers then set namespace awareness on it; a shared
		// factory would carry one caller's setting over to the next.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// If the parser does not support one of these features, setFeature throws
		// ParserConfigurationException, and every parse and create method passes it on.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		return factory;
	}

	public static Document createEmptyDocument(boolean namespaceAware) throws ParserConfigurationException {
		DocumentBuilderFactory factory = getDocumentBuilderFactory();
		// Must be set before newDocumentBuilder, since the builder takes the factory's settings
		// when it is created.
		factory.setNamespaceAware(namespaceAware);
		return factory.newDocumentBuilder().newDocument();
	}

	public static Document createEmptyDocumentNS() throws ParserConfigurationException {
		return createEmptyDocument(true);
	}

	/**
	 * The four public readers differ only in the source (stream or string) and in the namespace
	 * flag.
	 */
	private static Document parse(InputSource source, boolean namespaceAware)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = getDocumentBuilderFactory();
		factory.setNamespaceAware(namespaceAware);
		return factory.newDocumentBuilder().parse(source);
	}

	public static Document readDocFromIsNS(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		return parse(new InputSource(is), true);
	}

	public static Document readDocFromIsNoNS(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		return parse(new InputSource(is), false);
	}

	public static Document parseXMLString(String xml) throws ParserConfigurationException, SAXException, IOException {
		return parse(new InputSource(new StringReader(xml)), true);
	}

	public static Document parseXMLStringNoNS(String xml) throws ParserConfigurationException, SAXException, IOException {
		return parse(new InputSource(new StringReader(xml)), false);
	}

	public static void serializeElement(Element element, OutputStream out) throws IOException {
		try {
			DOMUtilsImpl.serializeElement(element, out);
		} catch (DOMUtilsException e) {
			// The DOMUtilsException becomes the cause, so callers handle IOException alone.
			throw new IOException(e.getMessage(), e);
		}
	}

	public static void serializeDocument(Document doc, OutputStream out) throws IOException {
		try {
			DOMUtilsImpl.serializeDocument(doc, out);
		} catch (DOMUtilsException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Puts a copy of the element into the body of a new SOAP envelope.
	 * 
	 * @return the soapenv:Envelope element
	 */
	public static Element packIntoSoap(Element content) throws ParserConfigurationException {
		Document doc = createEmptyDocumentNS();
		Element envelope = doc.createElementNS(SOAPConstants.SOAP_ENV_NS, "soapenv:Envelope");
		// Besides the element's namespace, the prefix is declared as an attribute, so the
		// declaration is written out when the envelope is serialized.
		envelope.setAttribute("xmlns:soapenv", SOAPConstants.SOAP_ENV_NS);
		doc.appendChild(envelope);
		Element body = doc.createElementNS(SOAPConstants.SOAP_ENV_NS, "soapenv:Body");
		envelope.appendChild(body);
		// importNode makes a deep copy owned by the new document, since a node of another document
		// cannot be appended; the caller's content stays where it is.
		body.appendChild(doc.importNode(content, true));
		return envelope;
	}

	public static void dumpInputOutputStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		// read may return fewer bytes than the buffer holds, so only n bytes are written; -1 ends
		// the loop. Neither stream is closed, so the caller owns both.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		out.flush();
	}

	public static byte[] base64Encoder(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	public static String inputStreamToBase64(InputStream in) throws IOException {
		// The whole stream is held in memory before it is encoded.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		dumpInputOutputStream(in, out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/**
	 * Checks a signature value typed in by a user: non-empty Base64 (white space
	 * ignored).
	 * 
	 * @throws ClientException if the value is no valid Base64 signature value
	 */
	public static void checkBase64Signature(String signatureValue) throws ClientException {
		if (signatureValue == null || signatureValue.trim().length() == 0) {
			throw new ClientException("Es wurde kein Signaturwert angegeben.");
		}
		// White space is removed so that wrapped Base64 passes: "QUJD\nREVG" becomes "QUJDREVG", 8
		// characters, which matches. "QUJDR" fails because 5 is not a multiple of 4, and "=" is
		// accepted only as one or two characters at the end.
		String value = signatureValue.replaceAll("\\s", "");
		if (!value.matches("[A-Za-z0-9+/]+={0,2}") || value.length() % 4 != 0) {
			throw new ClientException("Der Signaturwert ist nicht Base64-kodiert.");
		}
	}

	/** A random identifier of 16 hex digits. */
	public static String generateAppDeliveryID() {
		// 8 random bytes give 16 hex digits.
		byte[] bytes = new byte[8];
		new SecureRandom().nextBytes(bytes);
		StringBuilder id = new StringBuilder();
		for (byte b : bytes) {
			// Masking turns each byte into an int from 0 to 255, so it prints as exactly two
			// digits: byte -1 becomes 255, "ff".
			id.append(String.format("%02x", b & 0xff));
		}
		return id.toString();
	}

	/**
	 * An SSL socket factory with the client key store (may be null) and the
	 * trust store (may be null: the JDK's default trust).
	 */
	public static SSLSocketFactory configureHTTPSConnection(String keyStore, String keyStorePassword,
			String keyStoreType, String trustStore, String trustStorePassword, String trustStoreType)
			throws GeneralSecurityException, IOException {
		KeyManagerFactory kmf = null;
		// The store password also serves as the key password in kmf.init, so the client key must
		// share it.
		if (keyStore != null) {
			KeyStore ks = loadKeyStore(keyStore, keyStorePassword, keyStoreType);
			kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, keyStorePassword == null ? null : keyStorePassword.toCharArray());
		}
		TrustManagerFactory tmf = null;
		if (trustStore != null) {
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(loadKeyStore(trustStore, trustStorePassword, trustStoreType));
		}
		SSLContext context = SSLContext.getInstance("TLS");
		// A null key manager array means no client certificate is offered, a null trust manager
		// array means the JDK's default trust, and a null random source means the default one.
		context.init(kmf == null ? null : kmf.getKeyManagers(), tmf == null ? null : tmf.getTrustManagers(), null);
		return context.getSocketFactory();
	}

	private static KeyStore loadKeyStore(String file, String password, String type)
			throws GeneralSecurityException, IOException {
		// A null type falls back to the JDK's default key store type.
		KeyStore ks = KeyStore.getInstance(type == null ? KeyStore.getDefaultType() : type);
		InputStream in = new FileInputStream(file);
		try {
			ks.load(in, password == null ? null : password.toCharArray());
		} finally {
			in.close();
		}
		return ks;
	}

	/** Free text as typed in a form: line ends as "\n", no surrounding blanks. */
	public static String normalizeText(String text) {
		// "\r\n" is replaced first, or each Windows line end would become two: "a\r\nb\rc " gives
		// "a\nb\nc".
		return text.replace("\r\n", "\n").replace('\r', '\n').trim();
	}

	/** Replaces every occurrence of variable in text by value (null: empty). */
	public static String replaceVariable(String text, String variable, String value) {
		// A literal replacement, not a regular expression, so characters such as "$" in the
		// variable or the value need no escaping.
		return text.replace(variable, value == null ? "" : value);
	}

	public static String replaceWord(String text, String word, String replacement) {
		return replaceVariable(text, word, replacement);
	}

	/** Escapes a text for an HTML attribute value. */
	public static String simpleQuoter(String text) {
		// "&" goes first, so the entities added after it are not escaped again: "<" becomes "&lt;"
		// and not "&amp;lt;".
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	/**
	 * Sets the request attributes of the verification result page: signer and
	 * issuer, certificate serial number and quality, signature and certificate
	 * check.
	 */
	public static void mapVerifyResultToJSP(VerifyResult result, HttpServletRequest request) {
		// parts[i] goes with oids[i], and roles[r] with names[r]; together they set eight
		// attributes, SIGNER_NAME to ISSUER_COUNTRY. A missing name gives null values, and a new
		// part needs an entry in both arrays.
		String[] parts = { "_NAME", "_ORGANIZATIONAL_UNIT", "_ORGANIZATION", "_COUNTRY" };
		ObjectID[] oids = { ObjectID.commonName, ObjectID.organizationalUnit, ObjectID.organization, ObjectID.country };
		Name[] names = { result.getSubjectName(), result.getIssuerName() };
		String[] roles = { "SIGNER", "ISSUER" };
		for (int r = 0; r < roles.length; r++) {
			for (int i = 0; i < parts.length; i++) {
				request.setAttribute(roles[r] + parts[i], names[r] == null ? null : names[r].getRDNValue(oids[i]));
			}
		}
		request.setAttribute("CERT_SERIAL_NUMBER", String.valueOf(result.getIssuerSerial()));
		request.setAttribute("CERT_QUALITY", result.isQualifiedCertificate() ? "Qualifiziertes Zertifikat"
				: "Gew&ouml;hnliches Zertifikat");
		// Only code 0 counts as success. SC and CC hold the strings "true" or "false".
		boolean sc = result.getSignatureCheckCode() == 0;
		request.setAttribute("SC", String.valueOf(sc));
		request.setAttribute("CHECK_SIGNATURE", "Die &Uuml;berpr&uuml;fung der Hash-Werte und des Werts der Signatur konnte "
				+ (sc ? "" : "NICHT ") + "erfolgreich durchgef&uuml;hrt werden.");
		boolean cc = result.getCertificateCheckCode() == 0;
		request.setAttribute("CC", String.valueOf(cc));
		// The texts already hold HTML entities such as "&uuml;".
		request.setAttribute("CHECK_CERTIFICATE", cc
				? "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauensw&uuml;rdigen "
						+ "Wurzelzertifikat konnte konstruiert werden. Jedes Zertifikat dieser Kette ist zum in der "
						+ "Anfrage angegebenen Pr&uuml;fzeitpunkt g&uuml;ltig."
				: "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauensw&uuml;rdigen "
						+ "Wurzelzertifikat konnte NICHT konstruiert werden.");
	}
}
