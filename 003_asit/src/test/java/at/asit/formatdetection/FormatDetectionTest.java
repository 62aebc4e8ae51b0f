/*
 * Builds small samples in memory and checks that IdentificationService.identify returns the
 * expected detector id and signed flag for each one. The samples are PDFs made with PDFBox, ZIP
 * archives, XML documents, CMS structures, certificates and MIME messages. init must run first: it
 * loads the configuration and creates the RSA key pair and self-signed certificate that cms and
 * signPDF sign with. Every test checks its results through assertFormat. pdf is public so that
 * other tests can print text PDFs with the same layout. faultyConfigurations also shows that
 * identification still works after a detector configuration has been refused.
 */
package at.asit.formatdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.asit.formatdetection.client.FormatDetectionClientFactory;
import at.asit.formatdetection.client.FormatDetectionConfigurationException;
import at.asit.formatdetection.impl.UnknownFormatDetector;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.service.IdentificationService;
import at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Identifies samples of every branch of the detector tree of formatdetection-config.xml.
 */
public class FormatDetectionTest {

	/**
	 * Signature method line printed into PDFs; together with a "Signator:" line it makes a plain
	 * PDF detect as pdf-as, and it is part of every criminal record certificate sample.
	 */
	private static final String METHOD = "Methode: urn:pdfsigfilter:bka.gv.at:text:v1.0.0";

	/**
	 * Set once in init and shared by every CMS and signed PDF the tests build.
	 */
	private static KeyPair keyPair;
	private static X509Certificate certificate;

	@BeforeClass
	public static void init() throws Exception {
		// Runs before the key material is made, so every test identifies against the shipped
		// configuration.
		Configuration.init();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Test");
		// Self-signed certificate: issuer and subject are both CN=Test, the serial is 1, and
		// notBefore and notAfter are the same instant; it is signed with SHA256withRSA using the
		// generated private key.
		certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(), new Date(), name, keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
	}

	/**
	 * Identifies the data and asserts both the id and the signed flag; the second message is the
	 * id plus " signed", so a failure names the format. The detector is returned so that a caller
	 * can check its class, as unknownData does.
	 */
	private static FormatDetector assertFormat(String id, boolean signed, byte[] data) throws Exception {
		FormatDetector detector = IdentificationService.identify(data);
		assertEquals(id, detector.getId());
		assertEquals(id + " signed", signed, detector.isSigned());
		return detector;
	}

	/**
	 * Signs with the class key and certificate, and encapsulate decides whether the content is
	 * embedded. Checked exceptions become IOException because signPDF calls this from a PDFBox
	 * SignatureInterface lambda, whose sign method may throw only IOException.
	 */
	private static byte[] cms(byte[] content, boolean encapsulate) throws IOException {
		try {
			return XMLVerifyClientImplTest.cms(content, encapsulate, keyPair.getPrivate(), certificate, false);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** A one-page PDF with the lines, its content stream not compressed (so that a test can change the text in the bytes). */
	public static byte[] pdf(String... lines) throws IOException {
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			// OVERWRITE with compress set to false writes the page's only content stream
			// uncompressed, so the shown text appears literally in the saved bytes.
			try (PDPageContentStream content = new PDPageContentStream(document, page, AppendMode.OVERWRITE, false)) {
				content.beginText();
				// showText encodes through the Helvetica Type 1 font, so characters such as ü and
				// Ö print, while characters that font cannot encode make showText throw.
				content.setFont(PDType1Font.HELVETICA, 8);
				content.setLeading(10);
				// Text starts at (20, 750), and each newLine moves down by the 10-unit leading:
				// with 18 lines, the last baseline sits at 750 - 17 * 10 = 580.
				content.newLineAtOffset(20, 750);
				for (String line : lines) {
					content.showText(line);
					content.newLine();
				}
				content.endText();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			return out.toByteArray();
		}
	}

	/** Adds a signature field signed with a detached CMS signature. */
	private static byte[] signPDF(byte[] pdf) throws IOException {
		// PDFBox passes the byte ranges to be signed into the lambda, and cms(..., false) returns
		// a detached CMS over them, matching the detached PKCS#7 subfilter.
		try (PDDocument document = PDDocument.load(pdf)) {
			PDSignature signature = new PDSignature();
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
			document.addSignature(signature, content -> cms(IOUtils.toByteArray(content), false));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// saveIncremental appends the signature as an update after the loaded bytes, so the
			// original PDF, including any printed signature text, stays intact at the front.
			document.saveIncremental(out);
			return out.toByteArray();
		}
	}

	/**
	 * Arguments alternate between entry name and content, and entries are written in argument
	 * order, so in the ASiC samples mimetype is the first entry; an odd count throws
	 * ArrayIndexOutOfBoundsException on the missing content.
	 */
	private static byte[] zip(String... namesAndContents) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndContents[i]));
				zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.US_ASCII));
			}
		}
		// Read only after the ZipOutputStream has closed, because closing writes the central
		// directory that completes the archive.
		return out.toByteArray();
	}

	/**
	 * The root gets prefix r bound to the namespace, so content can use r: for child elements,
	 * e.g. xml(ns, "Bescheid", "<r:VerfahrensID>X</r:VerfahrensID>").
	 */
	private static byte[] xml(String namespace, String root, String content) {
		return ("<?xml version=\"1.0\"?><r:" + root + " xmlns:r=\"" + namespace + "\">" + content + "</r:" + root + ">")
				.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void unknownData() throws Exception {
		// Both binary bytes and ASCII text fall through to the unknown detector; the first call
		// also checks the class of the returned detector.
		assertTrue(assertFormat("unknown", false, new byte[] { 0, 1, 2, 3, (byte) 0xFF, 42 }) instanceof UnknownFormatDetector);
		assertFormat("unknown", false, "just some text".getBytes(StandardCharsets.US_ASCII));
	}

	@Test
	public void archivesAndCompoundFiles() throws Exception {
		// A ZIP becomes asic only with an ASiC mimetype entry. The asic-s sample has
		// META-INF/signature.p7s and detects as signed, while the asic-e sample has no signature
		// file and detects as unsigned. An OpenDocument mimetype with a signatures file stays zip
		// and unsigned.
		assertFormat("zip", false, zip("a.txt", "a"));
		assertFormat("asic", true, zip("mimetype", "application/vnd.etsi.asic-s+zip", "a.txt", "a", "META-INF/signature.p7s", "x"));
		assertFormat("asic", false, zip("mimetype", "application/vnd.etsi.asic-e+zip", "a.txt", "a"));
		assertFormat("zip", false, zip("mimetype", "application/vnd.oasis.opendocument.text", "META-INF/documentsignatures.xml", "x"));
		// A 512-byte array whose first eight bytes are set from the table and whose other bytes
		// stay zero is identified as ole2.
		byte[] ole2 = new byte[512];
		System.arraycopy(new byte[] { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1 }, 0, ole2, 0, 8);
		assertFormat("ole2", false, ole2);
	}

	@Test
	public void cmsCertificateAndSMime() throws Exception {
		byte[] signedData = cms("content".getBytes(StandardCharsets.US_ASCII), true);
		assertFormat("cms", true, signedData);
		// A SignedData generated with no signer added is still cms, but unsigned.
		assertFormat("cms", false, new CMSSignedDataGenerator().generate(new CMSProcessableByteArray(new byte[1])).getEncoded());
		// The certificate counts as signed x509 both as DER and as PEM; the PEM body uses the MIME
		// Base64 encoder, which breaks lines at 76 characters.
		assertFormat("x509", true, certificate.getEncoded());
		assertFormat("x509", true, ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.getEncoded())
				+ "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
		// A multipart/signed message with boundary b: the first part is text/plain, and the second
		// is a base64 detached CMS over the same "content" bytes.
		String smime = "MIME-Version: 1.0\r\nContent-Type: multipart/signed; protocol=\"application/pkcs7-signature\";"
				+ " micalg=sha-256; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\ncontent\r\n--b\r\n"
				+ "Content-Type: application/pkcs7-signature\r\nContent-Transfer-Encoding: base64\r\n\r\n"
				+ Base64.getMimeEncoder().encodeToString(cms("content".getBytes(StandardCharsets.US_ASCII), false)) + "\r\n--b--\r\n";
		assertFormat("smime", true, smime.getBytes(StandardCharsets.US_ASCII));
		// MIME headers without a signature part still give smime, but unsigned.
		assertFormat("smime", false, "MIME-Version: 1.0\r\nContent-Type: text/plain\r\n\r\ncontent\r\n".getBytes(StandardCharsets.US_ASCII));
	}

	@Test
	public void xmlAndItsInstanceFormats() throws Exception {
		String dsig = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"/>";
		// Without a namespace, the root names Invoice, Bescheid and Assertion do not select an
		// instance format; an enveloped ds:Signature makes even an unknown namespace signed xml.
		assertFormat("xml", false, "<a/>".getBytes(StandardCharsets.US_ASCII));
		assertFormat("xml", false, "<Invoice/>".getBytes(StandardCharsets.US_ASCII));
		assertFormat("xml", false, "<Bescheid/>".getBytes(StandardCharsets.US_ASCII));
		assertFormat("xml", false, "<Assertion/>".getBytes(StandardCharsets.US_ASCII));
		assertFormat("xml", true, xml("urn:other", "a", dsig));
		String bescheid2002 = "http://reference.e-government.gv.at/namespace/notificationdata/20020605#";
		String bescheid2004 = "http://reference.e-government.gv.at/namespace/notificationdata/20040510#";
		// Each row holds the expected id, namespace, root element and content. The two Bescheid
		// namespaces split further on the VerfahrensID text, and the last row shows that a known
		// namespace with an unknown root stays xml.
		String[][] samples = {
				{ "personenbindung", "urn:oasis:names:tc:SAML:1.0:assertion", "Assertion", "" },
				{ "mandate", "http://reference.e-government.gv.at/namespace/mandates/20040701#", "Mandate", "" },
				{ "ehsp-token", "http://www.ehvd.at/namespace/ehsp-token/20060316#", "eHSP-Token", "" },
				{ "bescheid-2002", bescheid2002, "Bescheid", "<r:VerfahrensID>Bauverfahren</r:VerfahrensID>" },
				{ "meldebestaetigung", bescheid2002, "Bescheid", "<r:VerfahrensID>Meldebestaetigung</r:VerfahrensID>" },
				{ "bescheid-2004", bescheid2004, "Bescheid", "" },
				{ "anonymverfuegung", bescheid2004, "Bescheid", "<r:VerfahrensID>Anonymverfuegung</r:VerfahrensID>" },
				{ "strafregisterbescheinigung", bescheid2004, "Bescheid", "<r:VerfahrensID>Strafregisterbescheinigung</r:VerfahrensID>" },
				{ "erechnung-v10", "http://www.ebinterface.at/schema/1p0/", "Invoice", "" },
				{ "erechnung-v11", "http://www.ebinterface.at/schema/1p1/", "Invoice", "" },
				{ "erechnung-v20", "http://www.ebinterface.at/schema/2p0/", "Invoice", "" },
				{ "erechnung-v21", "http://www.ebinterface.at/schema/2p1/", "Invoice", "" },
				{ "erechnung-egiz", "http://www.egiz.gv.at/namespace/erechnung#", "Invoice", "" },
				{ "geburtsurkunde", "http://reference.e-government.gv.at/namespace/geburtsurkunde#", "Geburtsurkunde", "" },
				{ "xml", "http://reference.e-government.gv.at/namespace/mandates/20040701#", "Other", "" } };
		for (String[] sample : samples) {
			assertFormat(sample[0], false, xml(sample[1], sample[2], sample[3]));
			// Signed variants are tried only for rows with empty content, because xml() takes one
			// content string, and the ds:Signature would replace the VerfahrensID that decides
			// those ids.
			if (sample[3].isEmpty()) {
				assertFormat(sample[0], true, xml(sample[1], sample[2], dsig));
			}
		}
		String sl11 = "http://www.buergerkarte.at/namespaces/securitylayer/20020831#";
		// A CreateCMSSignatureResponse is signed when it holds a CMSSignature element, and
		// unsigned when it is empty.
		assertFormat("cms-response", true, xml(sl11, "CreateCMSSignatureResponse", "<r:CMSSignature>MA==</r:CMSSignature>"));
		assertFormat("cms-response", false, xml(sl11, "CreateCMSSignatureResponse", ""));
	}

	@Test
	public void pdfSignatures() throws Exception {
		byte[] plain = pdf("Hello");
		assertFormat("pdf", false, plain);
		// A PDFBox signature field gives pdf-adobe. A printed signature block gives pdf-as. A PDF
		// with both is reported as plain pdf, though signed.
		assertFormat("pdf-adobe", true, signPDF(plain));
		byte[] pdfas = pdf("Hello", "Signator: Test", METHOD);
		assertFormat("pdf-as", true, pdfas);
		assertFormat("pdf", true, signPDF(pdfas));
	}

	/** One sample for each profile of the criminal record certificate PDF detectors. */
	@Test
	public void criminalRecordCertificatePDFs() throws Exception {
		// The first three profiles print oldLabel and no Verfahren line; the last three print
		// newLabel and a Verfahren line.
		String oldLabel = "Signaturpr\u00fcfung kann unter folgender URL abgerufen werden:";
		String newLabel = "Informationen zur Pr\u00fcfung der elektronischen Signatur finden Sie unter:";
		// Each row holds the id, Aussteller, Serien-Nr., Verfahren text or null, and URL label;
		// srb-demo differs from srb only in issuer and serial, and srb differs from srb-2006 only
		// in serial.
		String[][] profiles = {
				{ "srb-demo", "Demo-CA", "700001", null, oldLabel },
				{ "srb", "BMI-CA", "200001", null, oldLabel },
				{ "srb-2006", "BMI-CA", "200602", null, oldLabel },
				{ "srb-2008", "BMI-CA", "200803", "Strafregisterbescheinigung 2008", newLabel },
				{ "srb-2010", "BMI-CA", "201004", "Strafregisterbescheinigung 2010", newLabel },
				{ "srb-2011", "BMI-CA", "201105", "Strafregisterbescheinigung 2011", newLabel } };
		for (String[] profile : profiles) {
			// A null Verfahren prints an empty line rather than skipping it, so every profile has
			// the same number of lines and the same order.
			byte[] pdf = pdf("Strafregisterbescheinigung", "BEZUG: SB INTERNET 4711", "Familienname(n): Muster",
					"Vorname(n): Max", "Geschlecht: m\u00e4nnlich", "Geboren am: 01.01.1970", "Geburtsort: Wien",
					"Tagesdatum: 10.12.2026", "Uhrzeit: 12:00", "Signator: Republik \u00d6sterreich", "Datum: 2026-12-10T12:00:00Z",
					"Aussteller: " + profile[1], "Serien-Nr.: " + profile[2],
					profile[3] == null ? "" : "Verfahren: " + profile[3], METHOD, "Signaturwert: AAAA", profile[4],
					"https://127.0.0.1/srb?tv=1&sv=2");
			assertFormat(profile[0], true, pdf);
		}
	}

	/** A configuration in the default namespace or with an id twice is refused. */
	@Test
	public void faultyConfigurations() throws Exception {
		// The first configuration uses the default namespace instead of the cfg prefix. The second
		// nests two detectors with the same id a, closed by two end tags.
		String ns = "http://reference.e-government.gv.at/namespace/formatdetectionconfig/20060914#";
		String detector = "<cfg:FormatDetector id=\"a\"><cfg:Class>at.asit.formatdetection.impl.UnknownFormatDetector</cfg:Class>";
		String[] configs = {
				"<FormatDetectionConfiguration xmlns=\"" + ns + "\">" + detector.replace("cfg:", "") + "</FormatDetector></FormatDetectionConfiguration>",
				"<cfg:FormatDetectionConfiguration xmlns:cfg=\"" + ns + "\">" + detector + detector + "</cfg:FormatDetector></cfg:FormatDetector>"
						+ "</cfg:FormatDetectionConfiguration>" };
		// One temporary file is reused; writeStringToFile overwrites it for each configuration.
		File file = File.createTempFile("formatdetection", ".xml");
		file.deleteOnExit();
		for (String config : configs) {
			FileUtils.writeStringToFile(file, config, StandardCharsets.UTF_8);
			try {
				// Each initialization must throw FormatDetectionConfigurationException;
				// fail(config) names the configuration that was wrongly accepted.
				FormatDetectionClientFactory.initFormatDetectionClientFactory(file.getPath());
				fail(config);
			} catch (FormatDetectionConfigurationException expected) {
				// refused
			}
		}
		// After both refusals, identification still detects xml.
		assertFormat("xml", false, "<a/>".getBytes(StandardCharsets.US_ASCII));
	}

}
