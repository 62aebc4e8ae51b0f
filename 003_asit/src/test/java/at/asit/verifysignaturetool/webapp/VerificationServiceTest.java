/*
 * Drives the verifyDocument SOAP operation end to end. start() brings up the web application and
 * servers through VerificationWebAppTest, then signs one XML document once for all tests.
 * verifyDocument wraps the request children in a SOAP envelope, posts it, records the HTTP status
 * and returns the first element of the reply body. Successful replies go to signatureIsValid,
 * which checks the enveloped XML signature against the shared signer certificate; error replies go
 * to assertFault. The status field links verifyDocument to the assertions, so it must be read only
 * after the call that set it.
 */
package at.asit.verifysignaturetool.webapp;

import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.sign;
import static at.asit.verifysignaturetool.webapp.VerificationWebAppTest.app;
import static at.asit.verifysignaturetool.webapp.VerificationWebAppTest.signer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.iaik.commons.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The SOAP operation verifyDocument of the web application in Jetty, posted over HTTP, against the MOA-SP
 * and MOA-SS stand-ins as {@link VerificationWebAppTest} starts them. MOA-SS signs the responses; the documents are
 * signed with its key too, whose CA the MOA-SP trust profile holds.
 */
public class VerificationServiceTest {

	/**
	 * Namespace of the request and the response elements. Lookups of whole elements use it, while
	 * text() matches a local name in any namespace.
	 */
	private static final String VS = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#";

	/**
	 * Instant.toString prints no fraction digits once the nanoseconds are zero, so this is a
	 * whole-second timestamp ending in Z. Version 3 expects VerificationTime to equal this exact
	 * string.
	 */
	private static String signedXML, signingTime = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();

	/**
	 * HTTP status of the latest verifyDocument call. JUnit makes a fresh instance for each test,
	 * so the value never carries over between tests.
	 */
	private int status;

	@BeforeClass
	public static void start() throws Exception {
		// Must run first, because it sets signerKey and signer, which the signing below reads.
		VerificationWebAppTest.start();
		// Base64, because the Document element carries the file as text.
		signedXML = Base64.getEncoder().encodeToString(sign("<doc xmlns=\"urn:test\"><text>Hello</text></doc>",
				VerificationWebAppTest.signerKey, signer, signingTime));
	}

	@AfterClass
	public static void stop() throws Exception {
		VerificationWebAppTest.stop();
	}

	@Test
	public void signedXMLGetsASignedReportInVersions1To3() throws Exception {
		for (int version = 1; version <= 3; version++) {
			// Only version 3 asks for the signer certificate and the verification time, so only
			// version 3 expects them back.
			String asked = version == 3 ? "<RequestSignerCertifcate>true</RequestSignerCertifcate>"
					+ "<RequestVerificationTime>true</RequestVerificationTime>" : "";
			Element response = verifyDocument("<FileID>signed.xml</FileID><Document>" + signedXML
					+ "</Document><Language>en</Language>" + asked + "<Version>" + version + "</Version>");
			assertEquals(200, status);
			assertEquals("VerifyDocumentResponse", response.getLocalName());
			assertEquals(String.valueOf(version), text(response, "Version"));
			assertEquals("signed.xml", text(response, "FileID"));
			assertEquals("C=AT,O=Security,CN=MOA-SS KG_allgemein", text(response, "SignerName"));
			assertEquals("0", text((Element) response.getElementsByTagNameNS(VS, "SignatureCheck").item(0), "Code"));
			assertEquals("0", text((Element) response.getElementsByTagNameNS(VS, "CertificateCheck").item(0), "Code"));
			// version 1: the first signed data only (the document), from version 2: all (with the signed properties)
			assertEquals(version == 1 ? 1 : 2, response.getElementsByTagNameNS(VS, "InputData").getLength());
			// text() returns null when the element is absent, so versions 1 and 2 must not report
			// a VerificationTime at all.
			assertEquals(version == 3 ? signingTime : null, text(response, "VerificationTime"));
			String certificate = text(response, "SignerCertificate");
			// The certificate is present exactly when the version is 3; when present, its decoded
			// bytes must be the signer's DER encoding.
			assertEquals(version == 3, certificate != null);
			if (certificate != null) {
				assertArrayEquals(signer.getEncoded(), Base64.getDecoder().decode(certificate));
			}
			assertTrue(signatureIsValid(response));
		}
	}

	@Test
	public void pdfReportWhenAsked() throws Exception {
		Element response = verifyDocument("<Document>" + signedXML + "</Document><Language>de</Language>"
				+ "<RequestPDFReport>true</RequestPDFReport>");
		assertEquals(200, status);
		// The report arrives as Base64 in PDFDocument. The extracted text must name the signer in
		// the German wording requested by Language de.
		try (PDDocument report = PDDocument.load(Base64.getDecoder().decode(text(response, "PDFDocument")))) {
			assertTrue(new PDFTextStripper().getText(report).contains("Signator: MOA-SS KG_allgemein"));
		}
		assertTrue(signatureIsValid(response));
	}

	@Test
	public void refusedRequestsAndUnsignedAndUnknownFilesReturnTheirErrorCodes() throws Exception {
		// Each case pairs request children with the ErrorCode expected in the fault: a FileID
		// without a Document, trust profile Test, language fr, version 4, an XML file without a
		// signature, and plain text.
		String[][] cases = { { "<FileID>empty.xml</FileID>", "1901" },
				{ "<Document>" + signedXML + "</Document><TrustProfileID>Test</TrustProfileID>", "1903" },
				{ "<Document>" + signedXML + "</Document><Language>fr</Language>", "1904" },
				{ "<Document>" + signedXML + "</Document><Version>4</Version>", "1906" },
				{ "<Document>" + Base64.getEncoder().encodeToString("<doc xmlns=\"urn:test\"/>".getBytes(StandardCharsets.UTF_8))
						+ "</Document>", "2100" },
				{ "<Document>" + Base64.getEncoder().encodeToString("Just some text.".getBytes(StandardCharsets.UTF_8))
						+ "</Document>", "2102" } };
		for (String[] c : cases) {
			assertFault(verifyDocument(c[0]), c[1]);
		}
	}

	/** Posts a VerifyDocumentRequest with the children given (in its namespace) to the service; the SOAP body's child. */
	private Element verifyDocument(String children) throws Exception {
		// Each call opens a new connection; app is the application started by
		// VerificationWebAppTest.
		HttpURLConnection conn = (HttpURLConnection) new URL(app.url("services/VerificationService")).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		conn.setRequestProperty("SOAPAction", "\"urn:verifyDocument\"");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<VerifyDocumentRequest xmlns=\"" + VS + "\">" + children + "</VerifyDocumentRequest>"
					+ "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode sends the request and waits for the reply, so it is called only after
		// the body stream is closed.
		status = conn.getResponseCode();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document envelope = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(
				IOUtil.loadBinaryFromInputStream(status < 400 ? conn.getInputStream() : conn.getErrorStream())));
		// Matched by local name in any namespace, so the envelope prefix the server chooses does
		// not matter.
		Element body = (Element) envelope.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
		// Returns the first element below Body in document order, which is its first child:
		// VerifyDocumentResponse or Fault.
		return (Element) body.getElementsByTagNameNS("*", "*").item(0);
	}

	/** A SOAP fault (HTTP 500) whose detail is an ErrorResponse with the error code. */
	private void assertFault(Element fault, String errorCode) {
		assertEquals(500, status);
		assertEquals("Fault", fault.getLocalName());
		Element error = (Element) fault.getElementsByTagNameNS(VS, "ErrorResponse").item(0);
		assertEquals(errorCode, text(error, "ErrorCode"));
		// Info must be non-empty as well, not just present.
		assertTrue(text(error, "Info").length() > 0);
	}

	/** Whether the enveloped dsig:Signature of the response, standing alone as MOA-SS signed it, is valid by the signer's certificate. */
	private static boolean signatureIsValid(Element response) throws Exception {
		// Importing the response into a document of its own makes it the root, so the enveloped
		// signature is checked as if the response stood alone.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.importNode(response, true));
		// It must be a direct child of that root, as checked next.
		Element signature = (Element) doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0);
		assertEquals(doc.getDocumentElement(), signature.getParentNode());
		X509Certificate moaSSCertificate = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text(signature, "X509Certificate"))));
		assertEquals(signer, moaSSCertificate);
		DOMValidateContext ctx = new DOMValidateContext(KeySelector.singletonKeySelector(moaSSCertificate.getPublicKey()), signature);
		Element properties = (Element) doc.getElementsByTagNameNS("*", "SignedProperties").item(0);
		// Registers Id as an ID attribute so that the reference to SignedProperties can be
		// resolved by its Id; without this, dereferencing that reference fails.
		ctx.setIdAttributeNS(properties, null, "Id");
		return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx).validate(ctx);
	}

	/** The text of the first descendant of that local name, or null. */
	private static String text(Element e, String localName) {
		org.w3c.dom.Node node = e.getElementsByTagNameNS("*", localName).item(0);
		// Only the first match is used, so a name that appears more than once yields the value at
		// the earliest position in document order.
		return node == null ? null : node.getTextContent();
	}
}
