/*
 * Drives the verification web application over HTTP, the way a browser would. start() creates a
 * temporary directory with a key store and trust profile, starts the moaSP and moaSS servers,
 * writes config.properties with the signing URL, and loads the signing key and certificate used
 * both to sign test documents and to compare results. It then starts app with a configuration
 * rewritten to point at those servers. The static fields app, signerKey and signer are shared with
 * VerificationServiceTest. Tests that reuse one Browser across requests rely on what the
 * application keeps for that browser between uploads, details pages and downloads.
 */
package at.asit.verifysignaturetool.webapp;

import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.cms;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.sign;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.signDetached;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.asit.verifysignaturetool.webapp.WebApplication.Browser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.moa.MoaSP;
import stubs.moa.MoaSS;

/**
 * The web application in Jetty, driven over HTTP, against the MOA-SP and MOA-SS stand-ins. MOA-SS signs
 * the PDF report through PDF-AS (and the SOAP service's responses); the documents are signed with its key too, whose CA
 * the MOA-SP trust profile holds.
 */
public class VerificationWebAppTest {

	/**
	 * Paths under which the two servers are started; the same paths are used to build the URLs
	 * written into the configuration.
	 */
	private static final String SP_PATH = "/moa-spss/services/SignatureVerification";
	private static final String SS_PATH = "/moa-spss/services/SignatureCreation";

	private static final char[] PASSWORD = "changeit".toCharArray();

	private static MoaSP moaSP;
	private static MoaSS moaSS;
	static WebApplication app;
	static PrivateKey signerKey;
	static X509Certificate signer;
	private static byte[] signedXML;

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("webapp").toFile();
		File trust = new File(dir, "trustprofiles/Test");
		File keyStore = new File(dir, "moa-ss.p12");
		// Writes the key store under the alias KG_allgemein and puts the trust material into
		// trustprofiles/Test. The verification server is given the parent trustprofiles directory.
		MoaSS.createKeyStore(keyStore, PASSWORD, "KG_allgemein", trust);
		moaSP = (MoaSP) new MoaSP(trust.getParentFile()).start(0, SP_PATH);
		moaSS = (MoaSS) new MoaSS(keyStore, PASSWORD).start(0, SS_PATH);
		// The signing server must already be running, because its URL is written here; the key
		// identifier matches the alias in the key store.
		Files.write(new File(dir, "config.properties").toPath(), ("moa.sign.URL=" + moaSS.url(SS_PATH)
				+ "\nmoa.sign.KeyIdentifier=KG_allgemein\n").getBytes(StandardCharsets.UTF_8));

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, PASSWORD);
		}
		signerKey = (PrivateKey) keys.getKey("KG_allgemein", PASSWORD);
		signer = (X509Certificate) keys.getCertificate("KG_allgemein");
		// Signed without a signing time (null), unlike the SOAP test's copy.
		signedXML = sign("<doc xmlns=\"urn:test\"><text>Hello</text></doc>", signerKey, signer, null);

		app = new WebApplication(WebApplication.config("<connection.url>[^<]*SignatureVerification<",
				"<connection.url>" + moaSP.url(SP_PATH) + "<", "<connection.url>[^<]*SignatureCreation<",
				"<connection.url>" + moaSS.url(SS_PATH) + "<", "<resource.path>[^<]*pdf-as<",
				"<resource.path>" + dir.getPath() + "<", "<sign.report>false<", "<sign.report>true<",
				"<fileupload.maxfilesize>[^<]*<", "<fileupload.maxfilesize>50000<",
				"CN=Test CA(,O=Security,C=AT</issuer.name>\\s*<annotation>)", "CN=MOA Stand-in CA$1"));
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stops in the reverse order of starting: first the application, then the servers it
		// calls.
		app.stop();
		moaSS.stop();
		moaSP.stop();
	}

	@Test
	public void uploadFormShowsTheFieldsAndTheLimit() throws Exception {
		String page = new Browser().get(app.url(""));
		assertTrue(page, page.contains("<input type=\"file\" name=\"fileUpload\"/>"));
		assertTrue(page, page.contains("<input type=\"file\" name=\"fileUploadDetachedArray\" multiple=\"multiple\"/>"));
		// (?s) lets the dot cross line breaks. [,.] accepts either thousands separator, so the
		// limit is found whichever grouping the page uses.
		assertTrue(page, page.matches("(?s).* 50[,.]000 .*"));
	}

	@Test
	public void xmlAndCMSUploadsShowTheirResultsAndTheXMLDetailsInGermanAndEnglish() throws Exception {
		Browser browser = new Browser();
		String result = upload(browser, "fileUpload", "signed.xml", signedXML);
		assertTrue(result, result.contains("<h1>Verification result</h1>"));
		assertTrue(result, result.contains("<td>signed.xml</td>"));
		assertTrue(result, result.contains("<td>MOA-SS KG_allgemein</td>"));
		assertTrue(result, result.contains("The verification of the signed info was successful."));
		assertTrue(result, result.contains("There is a certificate chain up to a trusted root certificate."));

		// The same browser is reused, so page 1 is the first signature of the upload just made.
		String german = browser.get(app.url("details.action?page=1&request_locale=de"));
		assertTrue(german, german.contains("<h1>Signatur 1</h1>"));
		assertTrue(german, german.contains("<th>Signaturprüfung</th><td>Die &Uuml;berpr&uuml;fung der Hash-Werte"));
		assertTrue(german, german.contains("<th>Aussteller</th><td>MOA Stand-in CA"));
		assertTrue(german, german.contains("Gew&ouml;hnliches Zertifikat (Test certificate)"));
		String english = browser.get(app.url("details.action?page=1&request_locale=en"));
		assertTrue(english, english.contains("<h1>Signature 1</h1>"));
		assertTrue(english, english.contains("<th>Signature check</th><td>The verification of the signed info was successful."));
		// Without request_locale the page is still expected in English, the locale chosen by the
		// previous request.
		english = browser.get(app.url("details.action?page=1"));
		assertTrue(english, english.contains("non qualified certificate (Test certificate)"));

		result = upload(browser, "fileUpload", "signed.p7s",
				cms("Hello CMS".getBytes(StandardCharsets.UTF_8), true, signerKey, signer, true));
		assertTrue(result, result.contains("<td>CMS/PKCS#7 signature</td>"));
		assertTrue(result, result.contains("<td>MOA-SS KG_allgemein</td>"));
		assertTrue(result, result.contains("<td>The verification of the signature value was successful.</td>"));
	}

	@Test
	public void detachedSignatureIsVerifiedWithTheUploadedFiles() throws Exception {
		byte[] data = "detached content".getBytes(StandardCharsets.UTF_8);
		byte[] signature = signDetached(data, signerKey, signer);
		Browser browser = new Browser();
		// The detached data goes in the multiple-file field. Without it, the second post below
		// must report an unresolved reference.
		String result = upload(browser, "fileUpload", "detached.xml", signature, "fileUploadDetachedArray", "data.txt", data);
		assertTrue(result, result.contains("The verification of the signed info was successful."));
		// Posts directly, without start.action; the session is already English from the first
		// upload.
		result = browser.post(app.url("verify.action"), "fileUpload", "detached.xml", signature);
		assertTrue(result, result.contains("At least one reference of the signature could not be resolved."));
	}

	@Test
	public void certificateSignedDataUploadedFileAndSignedReportDownload() throws Exception {
		Browser browser = new Browser();
		browser.post(app.url("verify.action"), "fileUpload", "signed.xml", signedXML);

		browser.get(app.url("download.action?action=certificate&page=1"));
		// The certificate is downloaded in DER form here, and must equal signer's encoding byte
		// for byte.
		assertEquals("application/x-x509-ca-cert", browser.contentType);
		assertArrayEquals(signer.getEncoded(), browser.body);

		// signedDataReference=0 selects the first reference, which is the signed document itself.
		String signedData = browser.get(app.url("download.action?action=signedData&page=1&signedDataReference=0"));
		assertTrue(signedData, signedData.contains("<text>Hello</text>"));

		browser.get(app.url("download.action?action=downloadFile"));
		assertEquals("attachment;filename=\"signed.xml\"", browser.contentDisposition);
		assertArrayEquals(signedXML, browser.body);

		// Under sign.report true, the German report carries a PDF signature.
		browser.get(app.url("download.action?action=downloadProtocol&request_locale=de"));
		assertEquals("application/pdf", browser.contentType);
		try (PDDocument report = PDDocument.load(browser.body)) {
			assertTrue(new PDFTextStripper().getText(report).contains("Signator: MOA-SS KG_allgemein"));
			PDSignature signature = report.getSignatureDictionaries().get(0);
			// getSignedContent returns the bytes covered by the signature's byte range, and
			// getContents returns the CMS structure. Together they let BouncyCastle verify the
			// signature detached from the PDF.
			CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(browser.body)),
					signature.getContents(browser.body));
			SignerInformation signerInfo = cms.getSignerInfos().getSigners().iterator().next();
			// The signer certificate is looked up by the signer ID inside the CMS certificates,
			// then checked by its subject and by verifying the signature.
			X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates().getMatches(signerInfo.getSID()).iterator().next();
			assertEquals("CN=MOA-SS KG_allgemein,O=Security,C=AT", cert.getSubject().toString());
			assertTrue(signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
		}
	}

	@Test
	public void pemCertificateAndUnsignedReportByTheirSettings() throws Exception {
		// A second application whose configuration sets only the verification URL and
		// certificate.download.asbase64; sign.report is left as configured, and no signature is
		// expected on its report.
		WebApplication pem = new WebApplication(WebApplication.config("<connection.url>[^<]*SignatureVerification<",
				"<connection.url>" + moaSP.url(SP_PATH) + "<", "<certificate.download.asbase64>false<",
				"<certificate.download.asbase64>true<"));
		try {
			Browser browser = new Browser();
			browser.post(pem.url("verify.action"), "fileUpload", "signed.xml", signedXML);
			String certificate = browser.get(pem.url("download.action?action=certificate&page=1"));
			assertTrue(certificate, certificate.startsWith("-----BEGIN CERTIFICATE-----"));
			// Removing the BEGIN and END lines leaves Base64 with line breaks, which the MIME
			// decoder skips; the result must be signer's DER encoding.
			assertArrayEquals(signer.getEncoded(), Base64.getMimeDecoder().decode(certificate.replaceAll("-----[A-Z ]*-----", "")));

			browser.get(pem.url("download.action?action=downloadProtocol"));
			try (PDDocument report = PDDocument.load(browser.body)) {
				assertEquals(0, report.getSignatureDictionaries().size());
			}
		} finally {
			// Stopped in finally, so a failed assertion still shuts this second application down.
			pem.stop();
		}
	}

	@Test
	public void emptyTooLargeUnknownAndUnsignedUploadsShowTheirMessages() throws Exception {
		Browser browser = new Browser();
		// Each case is a file name, its content and the start of the expected message. Content
		// null stands for 50001 zero bytes, one more than the 50000 limit configured in start().
		String[][] cases = { { "", "", "No file was given or the file" }, { "big.txt", null, "The file is too large: at most 50000 bytes." },
				{ "plain.txt", "Just some text.", "This type of document is not supported." },
				{ "unsigned.xml", "<doc xmlns=\"urn:test\"/>", "Unable to find any signatures." } };
		for (String[] c : cases) {
			byte[] data = c[1] == null ? new byte[50001] : c[1].getBytes(StandardCharsets.UTF_8);
			String page = upload(browser, "fileUpload", c[0], data);
			assertTrue(page, page.contains("<li><span>" + c[2]));
			// Every error page must show the upload form again.
			assertTrue(page, page.contains("<input type=\"file\" name=\"fileUpload\"/>"));
		}
	}

	@Test
	public void brokenConfigurationShowsTheConfigurationErrorPage() throws Exception {
		// Renaming the moa category breaks the configuration. The page is still expected with
		// status 200, showing the configuration error heading in German and English.
		WebApplication broken = new WebApplication(WebApplication.config("<category name=\"moa\">", "<category name=\"no-moa\">"));
		try {
			Browser browser = new Browser();
			String page = browser.get(broken.url("start.action"));
			assertEquals(200, browser.status);
			assertTrue(page, page.contains("<h1>Konfigurationsfehler / Configuration error</h1>"));
		} finally {
			broken.stop();
		}
	}

	/** Uploads the files (form field, file name, data) in an English session; the page that follows. */
	private static String upload(Browser browser, Object... files) throws Exception {
		// Opening start.action with request_locale=en first makes the messages that follow
		// English.
		browser.get(app.url("start.action?request_locale=en"));
		return browser.post(app.url("verify.action"), files);
	}
}
