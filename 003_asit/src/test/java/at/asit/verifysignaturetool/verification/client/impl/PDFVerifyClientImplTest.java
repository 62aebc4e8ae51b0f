/*
 * Builds signed PDFs in memory and checks what the command line and VerificationService report for
 * them. start() creates a keystore whose key and certificate sign every test PDF, starts a MoaSP
 * server on a temporary trust-profile directory, writes a PDF-AS configuration and certificate
 * store, and points the shipped configuration at both. stopMOASP() shuts the server down. sign()
 * adds a signature field in an incremental update, and pdfas() adds a textual signature block
 * through lines(). The tests chain these to get one or several signatures, then alter bytes to
 * break them.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import static at.asit.formatdetection.FormatDetectionTest.pdf;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.configure;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.asit.verifysignaturetool.DocumentNotSignedException;
import at.asit.verifysignaturetool.PDFCertificateNotFoundException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.service.VerificationService;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.gv.egiz.pdfas.deprecated.impl.input.ByteArrayPdfDataSourceImpl;
import at.iaik.commons.data.AnnotationEntry;
import at.iaik.commons.util.DateTimeUtil;
import at.knowcenter.wag.deprecated.egov.egiz.PdfAS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.DEROctetString;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.moa.MoaSP;
import stubs.moa.MoaSS;

/**
 * Signed PDFs verified from the command line against the MOA-SP stand-in: signature fields (their values made
 * with the key of a MOA-SS stand-in keystore), PDF-AS signature blocks (PDF-AS 3 stand-in), both together.
 */
public class PDFVerifyClientImplTest {

	/**
	 * Set once in start() and stopped in stopMOASP(); every test verifies against this server.
	 */
	private static MoaSP moaSP;
	/**
	 * Read back from the keystore under the alias KG_allgemein; sign() and rsa() sign with it,
	 * while pdfas() and the certificate store use the matching certificate.
	 */
	private static PrivateKey key;
	private static X509Certificate signer;

	@BeforeClass
	public static void start() throws Exception {
		// A fresh temporary directory per run holds the keystore, the trust profiles and the
		// PDF-AS resources.
		File dir = Files.createTempDirectory("pdfverify").toFile();
		File keyStore = new File(dir, "moa-ss.p12");
		char[] password = "changeit".toCharArray();
		// The keystore has to exist before it is loaded below; the trustprofiles/Test directory
		// passed here lies under the directory the MoaSP server is started on.
		MoaSS.createKeyStore(keyStore, password, "KG_allgemein", new File(dir, "trustprofiles/Test"));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password);
		}
		key = (PrivateKey) ks.getKey("KG_allgemein", password);
		signer = (X509Certificate) ks.getCertificate("KG_allgemein");
		String path = "/moa-spss/services/SignatureVerification";
		// moaSP.url(path) later supplies the address that both the PDF-AS file and the main
		// configuration are given.
		moaSP = (MoaSP) new MoaSP(new File(dir, "trustprofiles")).start(0, path);

		File pdfas = new File(dir, "pdf-as");
		new File(pdfas, "cfg").mkdirs();
		// The PDF-AS configuration names the server's URL and the trust profile Test, the profile
		// directory handed to createKeyStore.
		Files.write(new File(pdfas, "cfg/pdf-as-3.properties").toPath(), ("moa.sp.url=" + moaSP.url(path)
				+ "\nmoa.sp.trustprofile=Test\n").getBytes(StandardCharsets.UTF_8));
		new File(pdfas, "certstore").mkdirs();
		// The certificate store holds only the signer's certificate, so a PDF-AS block naming
		// another serial number finds no certificate.
		Files.write(new File(pdfas, "certstore/signer.cer").toPath(), signer.getEncoded());
		// init() runs before configure(), which installs the edited copy. Each pair is a regex and
		// its replacement: the connection.url ending in SignatureVerification gets this server's
		// URL, and the resource.path ending in pdf-as gets this run's pdf-as directory.
		Configuration.init();
		configure("<connection.url>[^<]*SignatureVerification<", "<connection.url>" + moaSP.url(path) + "<",
				"<resource.path>[^<]*pdf-as<", "<resource.path>" + pdfas.getPath() + "<");
	}

	@AfterClass
	public static void stopMOASP() {
		moaSP.stop();
	}

	@Test
	public void signedOncePrintsItsSignatureAndAChangeBreaksIt() throws Exception {
		// /M is the current time, so it agrees with the CMS signing time and no time annotation is
		// expected.
		byte[] once = sign(pdf("Hello PDF"), "adbe.pkcs7.detached", System.currentTimeMillis());
		String out = run(once);
		assertTrue(out, out.contains("fileType=\"PDF document with PDF signatures (Adobe/PAdES)\""));
		assertTrue(out, out.contains("annotations=, fileTypeDetails=\"#{documentformat.adobepdf.fullname.pkcs7}\""));
		assertTrue(out, out.contains("signatureCoversWholeDocument=true,subjectName=\"C=AT,O=Security,CN=MOA-SS KG_allgemein\""));
		assertTrue(out, out.contains("signatureAnnotations=,typeOfVerication=PDF"));
		SignatureVerificationResult result = verify(once)[0];
		assertEquals(0, result.getSignatureCheckCode());
		assertEquals(0, result.getCertificateCheckCode());

		// ISO-8859-1 maps each byte to one char and back, so the round trip keeps every other byte
		// and only the occurrences of Hello change; the signature check then reports code 1.
		String changed = new String(once, StandardCharsets.ISO_8859_1).replace("Hello", "Hallo");
		assertEquals(1, verify(changed.getBytes(StandardCharsets.ISO_8859_1))[0].getSignatureCheckCode());
	}

	@Test
	public void firstOfTwoSignaturesWithAnUpdateBetweenDoesNotCoverTheDocument() throws Exception {
		long now = System.currentTimeMillis();
		byte[] first = sign(pdf("Hello PDF"), "adbe.pkcs7.detached", now - 1000);
		// lines() appends an update after the first signature and the second signature adds
		// another, so only the second covers the final file. The results come back in the order
		// the signatures were added.
		SignatureVerificationResult[] results = verify(sign(lines(first, "Approved"), "ETSI.CAdES.detached", now));
		assertEquals(2, results.length);
		assertEquals("documentformat.adobepdf.fullname.pkcs7", results[0].getSignatureType());
		assertTrue(results[0].isValid());
		assertEquals(false, results[0].isSignatureCoversWholeDocument());
		assertEquals("verification.result.label.signature.details.annotation.sigdoesnotcoverwholedoc", annotations(results[0]));
		assertTrue(results[1].isValid() && results[1].isSignatureCoversWholeDocument());
		assertEquals("", annotations(results[1]));
	}

	@Test
	public void signingTimeClaimedFarFromTheCMSSigningTimeIsAnnotated() throws Exception {
		// /M is set 1,200,000 ms, that is 20 minutes, before now while the CMS signing time is
		// now; that gap yields the signingTimeDiscrepancy annotation.
		SignatureVerificationResult result = verify(sign(pdf("Hello PDF"), "ETSI.CAdES.detached",
				System.currentTimeMillis() - 1200000))[0];
		assertEquals("verification.result.label.signature.details.annotation.signingTimeDiscrepancy", annotations(result));
	}

	@Test
	public void pkcs1SignatureIsVerifiedAsCMS() throws Exception {
		// The file-type details and document-level annotations are read from the record itself, so
		// the service is called directly rather than through verify().
		VerificationRecord record = VerificationService.verify(sign(pdf("Hello PDF"), "adbe.x509.rsa_sha1",
				System.currentTimeMillis()), null);
		assertEquals("#{documentformat.adobepdf.fullname.pkcs1}", record.getFileTypeDetails());
		assertEquals("[]", record.getAnnotations().toString());
		assertTrue(record.getSignatureVerificationResults()[0].isValid());
	}

	@Test
	public void unsignedPDFIsNotSigned() throws Exception {
		try {
			verify(pdf("Hello PDF"));
			fail();
		} catch (DocumentNotSignedException e) {
			assertEquals("PDF document not signed.", e.getMessage());
			assertEquals("[messages.form.filenotsigned.note.pdfas]", e.getNoteKeyList().toString());
		}
	}

	@Test
	public void pdfasSignaturePrintsAndAnUpdateAfterItIsAnnotated() throws Exception {
		// The block names the signer's real serial number, which the certificate store holds.
		byte[] signed = pdfas(pdf("Hello PDF-AS"), System.currentTimeMillis(), signer.getSerialNumber());
		String out = run(signed);
		assertTrue(out, out.contains("fileType=\"PDF document with PDF-AS signatures\""));
		assertTrue(out, out.contains("fileTypeDetails=\"#{documentformat.pdfas.textual}\""));
		assertTrue(out, out.contains("signatureAnnotations=,typeOfVerication=PDF"));
		assertTrue(verify(signed)[0].isValid());

		// Text added after the block leaves its signature valid but no longer covering the whole
		// document.
		SignatureVerificationResult updated = verify(lines(signed, "Appendix"))[0];
		assertTrue(updated.isValid());
		assertEquals("verification.result.label.signature.details.annotation.sigdoesnotcoverwholedoc", annotations(updated));
		// Changing Hello in the page text breaks the block's signature, which was made over the
		// extracted text.
		String changed = new String(signed, StandardCharsets.ISO_8859_1).replace("Hello", "Hallo");
		assertEquals(1, verify(changed.getBytes(StandardCharsets.ISO_8859_1))[0].getSignatureCheckCode());
	}

	@Test
	public void pdfasSignerCertificateNotInTheCertificateStore() throws Exception {
		try {
			// Adding one to the serial gives a number for which the certificate store has no
			// certificate.
			verify(pdfas(pdf("Hello PDF-AS"), System.currentTimeMillis(), signer.getSerialNumber().add(BigInteger.ONE)));
			fail();
		} catch (PDFCertificateNotFoundException e) {
			assertEquals("Signer certificate could not be found.", e.getMessage());
		}
	}

	@Test
	public void pdfasAndAdobeSignaturesTogether() throws Exception {
		long now = System.currentTimeMillis();
		// The PDF-AS block comes first, two seconds before now, then an Adobe signature over the
		// result. The PDF-AS signature is therefore listed first, and the later update leaves it
		// not covering the whole document.
		byte[] both = sign(pdfas(pdf("Hello PDF"), now - 2000, signer.getSerialNumber()), "ETSI.CAdES.detached", now);
		String out = run(both);
		assertTrue(out, out.contains("fileType=\"PDF document\""));
		assertTrue(out, out.contains("fileTypeDetails=\"#{documentformat.adobepdf.fullname.pades}, #{documentformat.pdfas.textual}\""));
		SignatureVerificationResult[] results = verify(both);
		assertEquals("documentformat.pdfas.textual", results[0].getSignatureType());
		assertEquals("documentformat.adobepdf.fullname.pades", results[1].getSignatureType());
		assertTrue(results[0].isValid() && results[1].isValid());
		assertEquals(false, results[0].isSignatureCoversWholeDocument());
		assertEquals(true, results[1].isSignatureCoversWholeDocument());
	}

	/** The keys of the signature's annotations. */
	private static String annotations(SignatureVerificationResult result) {
		// Each key is appended after a space and the result trimmed, so two keys give "a b" and no
		// annotations give the empty string.
		StringBuilder keys = new StringBuilder();
		for (AnnotationEntry annotation : result.getSignatureAnnotations()) {
			keys.append(' ').append(annotation.getAnnotationKey());
		}
		return keys.toString().trim();
	}

	private static SignatureVerificationResult[] verify(byte[] pdf) throws Exception {
		return VerificationService.verify(pdf, null).getSignatureVerificationResults();
	}

	/** The PDF with the lines added to its page in an incremental update. */
	private static byte[] lines(byte[] pdf, String... lines) throws Exception {
		// Only changed objects are written after the old bytes, so earlier signatures keep their
		// byte ranges.
		try (PDDocument document = PDDocument.load(pdf)) {
			PDPage page = document.getPage(0);
			// APPEND adds a new content stream after the existing ones, and false leaves it
			// uncompressed.
			try (PDPageContentStream content = new PDPageContentStream(document, page, AppendMode.APPEND, false)) {
				content.beginText();
				// Helvetica 6 with a leading of 8 starts at (20, 400), and each newLine() moves 8
				// units down; the seven lines of a PDF-AS block sit at y = 400, 392, … 352.
				content.setFont(PDType1Font.HELVETICA, 6);
				content.setLeading(8);
				content.newLineAtOffset(20, 400);
				for (String line : lines) {
					content.showText(line);
					content.newLine();
				}
				content.endText();
			}
			// saveIncremental writes only objects flagged as needing an update. The catalog, page
			// tree, page, its resources and its font dictionary are flagged so that the new
			// content stream and font entry reach the update.
			document.getDocumentCatalog().getCOSObject().setNeedToBeUpdated(true);
			document.getPages().getCOSObject().setNeedToBeUpdated(true);
			page.getCOSObject().setNeedToBeUpdated(true);
			page.getResources().getCOSObject().setNeedToBeUpdated(true);
			page.getResources().getCOSObject().getCOSDictionary(COSName.FONT).setNeedToBeUpdated(true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.saveIncremental(out);
			return out.toByteArray();
		}
	}

	/** Signs the PDF in a new signature field, claiming the signing time (/M) at; the CMS signing time is now. */
	private static byte[] sign(byte[] pdf, String subFilter, long at) throws Exception {
		try (PDDocument document = PDDocument.load(pdf)) {
			PDSignature signature = new PDSignature();
			// The subfilter picks the signature format, for example adbe.pkcs7.detached,
			// ETSI.CAdES.detached or adbe.x509.rsa_sha1.
			signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			signature.setSubFilter(COSName.getPDFName(subFilter));
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(at);
			signature.setSignDate(time);
			// A PKCS#1 value carries no certificate, so the signer certificate goes into the
			// signature dictionary's /Cert entry.
			boolean pkcs1 = "adbe.x509.rsa_sha1".equals(subFilter);
			if (pkcs1) {
				signature.getCOSObject().setItem(COSName.getPDFName("Cert"), new COSString(signer.getEncoded()));
			}
			// PDFBox hands over the bytes of the signature's byte range, the whole file except the
			// /Contents placeholder.
			document.addSignature(signature, content -> {
				try {
					byte[] data = IOUtils.toByteArray(content);
					if (pkcs1) {
						// PKCS#1 contents are the raw SHA1withRSA value wrapped in a DER OCTET
						// STRING.
						return new DEROctetString(rsa("SHA1withRSA", data)).getEncoded();
					}
					// All other subfilters get a detached CMS signature (data not encapsulated)
					// that holds the signer certificate.
					return XMLVerifyClientImplTest.cms(data, false, key, signer, true);
				} catch (Exception e) {
					// The signing callback may throw only IOException, so every other exception is
					// wrapped.
					throw new java.io.IOException(e);
				}
			});
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The signature value is filled in during this incremental save; earlier revisions
			// stay byte for byte as they were.
			document.saveIncremental(out);
			return out.toByteArray();
		}
	}

	/** Adds a textual PDF-AS signature block that signs the text of the PDF, naming the signer certificate's serial. */
	private static byte[] pdfas(byte[] pdf, long at, BigInteger serial) throws Exception {
		// The text is extracted before the block is added, so the signature covers the page text
		// without the block itself.
		String text = PdfAS.extractNormalizedTextTextual(new ByteArrayPdfDataSourceImpl(pdf));
		// The value is the Base64 of an SHA256withRSA signature over the UTF-8 bytes of that text.
		String value = Base64.getEncoder().encodeToString(rsa("SHA256withRSA", text.getBytes(StandardCharsets.UTF_8)));
		// The block is written as seven lines. The value is cut after 172 characters, so it must
		// be at least that long or substring throws.
		return lines(pdf, "Signator: " + signer.getSubjectX500Principal().getName(), "Datum: "
				+ DateTimeUtil.formatXMLDateTimeString(new Date(at)), "Aussteller: " + signer.getIssuerX500Principal().getName(),
				"Serien-Nr.: " + serial, "Methode: urn:pdfsigfilter:bka.gv.at:text:v1.0.0",
				"Signaturwert: " + value.substring(0, 172), value.substring(172));
	}

	/**
	 * Signs with the test key using the named JCA algorithm: SHA1withRSA for the PKCS#1 subfilter,
	 * SHA256withRSA for PDF-AS blocks.
	 */
	private static byte[] rsa(String algorithm, byte[] data) throws Exception {
		Signature s = Signature.getInstance(algorithm);
		s.initSign(key);
		s.update(data);
		return s.sign();
	}
}
