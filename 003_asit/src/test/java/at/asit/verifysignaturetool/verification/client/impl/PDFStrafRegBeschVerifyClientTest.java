/*
 * Builds a criminal record certificate PDF whose printed signing time and signature value come
 * from an XML signature made at class setup, and verifies it through a MoaSP server.
 * signCertificate creates a key store, starts MoaSP and MoaSS servers on free ports, and fills the
 * template with the same values the PDF prints. It signs the template through
 * NotificationUtils.deliverNotification and MoaSS, and captures the signed bescheid.xml with a
 * proxy DeliveryClient. pdf() prints those values through FormatDetectionTest.pdf. The tests check
 * a matching PDF, a PDF with a changed family name, and an unknown template version.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import asit.bescheid.Bescheid;
import asit.bescheid.NotificationUtils;
import asit.common.Utils;
import asit.moa.client.deliver.DeliveryClient;

import at.asit.formatdetection.FormatDetectionTest;
import at.asit.verifysignaturetool.MessageOnlyException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.service.VerificationService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import stubs.moa.MoaSP;
import stubs.moa.MoaSS;
import stubs.moa.SoapServer;

/**
 * Criminal record certificate PDFs. The certificate as issued (the template filled in with the person's
 * values) is signed through the MOA-SS stand-in the way asit signs a Bescheid; its signing time and signature
 * value are printed into the PDF, which is verified against the MOA-SP stand-in.
 */
public class PDFStrafRegBeschVerifyClientTest {

	private static final String SP = "/moa-spss/services/SignatureVerification";
	private static final String SS = "/moa-spss/services/SignatureCreation";
	/**
	 * Prefix of the printed check URL; each test appends the tv and sv query, and an unknown pair
	 * is refused.
	 */
	private static final String URL = "https://www.example.org/srb?";

	private static SoapServer moaSP, moaSS;
	/**
	 * Filled once by signCertificate and read by every pdf call, so the setup must finish before
	 * any test.
	 */
	private static String signingTime, signatureValue;

	@BeforeClass
	public static void signCertificate() throws Exception {
		File dir = Files.createTempDirectory("srb").toFile();
		File keyStore = new File(dir, "moa-ss.p12");
		MoaSS.createKeyStore(keyStore, "changeit".toCharArray(), "KG_allgemein", new File(dir, "trustprofiles/Test"));
		// Port 0 lets each server take a free port; url() then gives the address that the
		// configuration and the signing call use.
		moaSP = new MoaSP(new File(dir, "trustprofiles")).start(0, SP);
		moaSS = new MoaSS(keyStore, "changeit".toCharArray()).start(0, SS);
		File srb = new File(dir, "srb");
		// The srb directory from the working directory is copied, so the signing certificate is
		// written into the copy only.
		FileUtils.copyDirectory(new File("srb"), srb);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, "changeit".toCharArray());
		}
		// The MoaSS signing certificate, under the same alias used for signing, becomes
		// authority/signer.cer in the copy.
		FileUtils.writeByteArrayToFile(new File(srb, "authority/signer.cer"), ks.getCertificate("KG_allgemein").getEncoded());

		Configuration.init();
		// Pattern and replacement pairs: the connection URL goes to the local MoaSP server, and
		// the path 003_asit/srb is replaced by the copy.
		XMLVerifyClientImplTest.configure("<connection.url>[^<]*SignatureVerification<", "<connection.url>" + moaSP.url(SP) + "<",
				"003_asit/srb", srb.getPath());

		// The placeholders get the same values that pdf() prints, and the empty Adressat gets the
		// person's name, so the printed text corresponds to what was signed.
		final Element certificate = Utils.parseXMLString(FileUtils.readFileToString(
				new File(srb, "templates/Strafregisterbescheinigung.xml"), StandardCharsets.UTF_8)
				.replace("${gz}", "4711").replace("${geschlecht}", "male").replace("${gebdatum}", "01.01.1970")
				.replace("${gebort}", "Wien").replace("${datumgenehmigung}", "10.12.2026").replace("${einsichtszeit}", "12:00")
				.replace("<b:Adressat/>", "<b:Adressat><p:KompakteNatuerlichePerson><p:KompakterPersonenName><p:Vorname>Max"
						+ "</p:Vorname><p:Familienname>Muster</p:Familienname></p:KompakterPersonenName>"
						+ "</p:KompakteNatuerlichePerson></b:Adressat>")).getDocumentElement();
		final ByteArrayOutputStream signed = new ByteArrayOutputStream();
		// Every proxied DeliveryClient call returns null; only a three-argument call whose second
		// argument is bescheid.xml copies its stream into signed, which captures the signed XML.
		DeliveryClient delivery = (DeliveryClient) Proxy.newProxyInstance(DeliveryClient.class.getClassLoader(),
				new Class<?>[] { DeliveryClient.class }, (proxy, method, args) -> {
					if (args.length == 3 && "bescheid.xml".equals(args[1])) {
						IOUtils.copy((InputStream) args[0], signed);
					}
					return null;
				});
		String styleSheet = new File(srb, "templates/srb-1-1.xsl").getPath();
		NotificationUtils.deliverNotification(new Bescheid() {
			@Override
			public Element toElement(Document doc) {
				// A deep import puts the filled element into whichever document
				// deliverNotification passes in.
				return (Element) doc.importNode(certificate, true);
			}
		}, styleSheet, styleSheet, "srb-1-1.xsl", moaSS.url(SS), "KG_allgemein", delivery);
		Document doc = Utils.parseXMLString(signed.toString("UTF-8"));
		// Takes the first SigningTime and the first SignatureValue; whitespace is stripped from
		// the value so that it splits into even lines.
		signingTime = doc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.1.1#", "SigningTime").item(0).getTextContent();
		signatureValue = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue").item(0)
				.getTextContent().replaceAll("\\s", "");
	}

	@AfterClass
	public static void stop() {
		moaSP.stop();
		moaSS.stop();
	}

	/** The certificate of the profile srb (before 2006) as printed, the signature value in lines of 64. */
	private static byte[] pdf(String familienname, String versions) throws Exception {
		// Lines follow the srb profile of FormatDetectionTest with the captured signing time; the
		// family name is a parameter, so a changed name gives text that no longer matches the
		// signature.
		List<String> lines = new ArrayList<String>(Arrays.asList("Strafregisterbescheinigung", "BEZUG: SB INTERNET 4711",
				"Familienname(n): " + familienname, "Vorname(n): Max", "Geschlecht: m\u00e4nnlich", "Geboren am: 01.01.1970",
				"Geburtsort: Wien", "Tagesdatum: 10.12.2026", "Uhrzeit: 12:00", "Signator: Republik \u00d6sterreich",
				"Datum: " + signingTime, "Aussteller: BMI-CA", "Serien-Nr.: 200001", "Methode: urn:pdfsigfilter:bka.gv.at:text:v1.0.0",
				"Signaturwert:"));
		// Lines of 64 characters, the last one shorter: a 172-character value gives lines of 64,
		// 64 and 44.
		for (int i = 0; i < signatureValue.length(); i += 64) {
			lines.add(signatureValue.substring(i, Math.min(i + 64, signatureValue.length())));
		}
		lines.add("Signaturpr\u00fcfung kann unter folgender URL abgerufen werden:");
		lines.add(URL + versions);
		return FormatDetectionTest.pdf(lines.toArray(new String[lines.size()]));
	}

	@Test
	public void printedSignatureValueOfTheRebuiltCertificateVerifiesAndAnotherNameFailsTheSignatureCheck() throws Exception {
		// The matching PDF detects as a criminal record certificate, and both the signature check
		// and the certificate check give 0.
		String out = XMLVerifyClientImplTest.run(pdf("Muster", "tv=1&sv=1"));
		assertTrue(out, out.startsWith("verification result:"));
		assertTrue(out, out.contains("fileType=\"Criminal record certificate\""));
		assertTrue(out, out.contains("signatureCheckCode=0,certificateCheckCode=0"));

		// Only the family name differs, and the first signature result gets signatureCheckCode 1.
		assertEquals(1, VerificationService.verify(pdf("Musterfrau", "tv=1&sv=1")).getSignatureVerificationResults()[0]
				.getSignatureCheckCode());
	}

	@Test
	public void unknownTemplateVersionIsNotSupported() throws Exception {
		try {
			// tv=7&sv=9 names no known template version, so verification throws
			// MessageOnlyException with the srbnotsupported key.
			VerificationService.verify(pdf("Muster", "tv=7&sv=9"));
			fail();
		} catch (MessageOnlyException e) {
			assertEquals("messages.srbnotsupported.text", e.getMessageKey());
		}
	}
}
