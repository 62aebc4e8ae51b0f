/*
 * Builds S/MIME mails and ASiC containers in memory and checks how the command line and
 * VerificationService report them. The server, keys and certificates come from
 * XMLVerifyClientImplTest, whose setup and teardown this class's lifecycle methods call. The
 * statically imported signer, stranger and key pairs are set only once startMOASP() has run.
 * mail(), zip(), xmlSignatures() and dataObjectReference() produce the inputs, and the tests alter
 * bytes or use the untrusted stranger to get failing checks.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.RSA_SHA256;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.cms;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.keyInfo;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.run;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.serialize;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.signer;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.signerKeys;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.stranger;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.strangerKeys;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.asit.verifysignaturetool.service.VerificationService;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.iaik.commons.delivery.Attachment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * S/MIME mails and ASiC-S/ASiC-E containers verified from the command line and by the ASiC client's
 * own choice of the container type, against the MOA-SP stand-in of {@link XMLVerifyClientImplTest}.
 */
public class SMimeASICVerifyClientImplTest {

	/**
	 * Namespace of the ASiC elements, used both for the XAdESSignatures root and for the manifest.
	 */
	private static final String ASIC = "http://uri.etsi.org/02918/v1.2.1#";

	@BeforeClass
	public static void startMOASP() throws Exception {
		// Must run before any test, since it creates the keys and certificates this class imports
		// statically.
		XMLVerifyClientImplTest.startMOASP();
	}

	@AfterClass
	public static void stopMOASP() {
		XMLVerifyClientImplTest.stopMOASP();
	}

	@Test
	public void signedMailPrintsItsSignerAndWithChangedTextFailsItsSignatureCheck() throws Exception {
		// Signed by the CA-issued test signer only.
		byte[] mail = mail("Hello S/MIME", false);
		String out = run(mail);
		assertTrue(out, out.contains("fileType=\"MIME message (S/MIME)\""));
		assertTrue(out, out.contains("subjectName=\"C=AT,O=Security,CN=Max Mustermann\""));
		assertTrue(out, out.contains("typeOfVerication=CMS,signatureCheckCode=0,certificateCheckCode=0"));

		// The ISO-8859-1 round trip keeps every byte except the changed text. The certificate
		// check stays 0 while the signature check becomes 1.
		byte[] changed = new String(mail, ISO_8859_1).replace("Hello", "Hallo").getBytes(ISO_8859_1);
		out = run(changed);
		assertTrue(out, out.contains("typeOfVerication=CMS,signatureCheckCode=1,certificateCheckCode=0"));
	}

	@Test
	public void mailSignedByTwoGetsAResultForEach() throws Exception {
		// Two signer infos in one signature; each gets its own result in the output.
		String out = run(mail("Hello both", true));
		assertTrue(out, out.contains("subjectName=\"C=AT,O=Security,CN=Max Mustermann\""));
		assertTrue(out, out.contains("subjectName=\"C=AT,CN=Stranger\""));
		assertTrue(out, out.contains("typeOfVerication=CMS,signatureCheckCode=0,certificateCheckCode=0"));
		// The stranger's certificate is self-signed and not under the Test CA, so its certificate
		// check reports 1 while its signature check still passes.
		assertTrue(out, out.contains("typeOfVerication=CMS,signatureCheckCode=0,certificateCheckCode=1"));
	}

	@Test
	public void asicSContainerWithCMSSignature() throws Exception {
		byte[] data = "Hello ASiC-S".getBytes(UTF_8);
		// ASiC-S layout: the mimetype entry first, one data file, and a detached CMS signature
		// over that file's bytes under META-INF.
		String out = run(zip("mimetype", "application/vnd.etsi.asic-s+zip", "hello.txt", data, "META-INF/signature.p7s",
				cms(data, false, signerKeys.getPrivate(), signer, true)));
		assertTrue(out, out.contains("fileType=\"Associated signature container (ASiC)\""));
		assertTrue(out, out.contains("typeOfVerication=CMS,signatureCheckCode=0,certificateCheckCode=0"));
	}

	@Test
	public void asicEContainerWithXMLSignature() throws Exception {
		// LinkedHashMap keeps insertion order, so the signature's references and the ZIP entries
		// both list a.txt, then b.txt.
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		files.put("a.txt", "first file".getBytes(UTF_8));
		files.put("b.txt", "second file".getBytes(UTF_8));
		String out = run(zip("mimetype", "application/vnd.etsi.asic-e+zip", "a.txt", files.get("a.txt"), "b.txt",
				files.get("b.txt"), "META-INF/signatures.xml", xmlSignatures(files)));
		assertTrue(out, out.contains("typeOfVerication=XML,signatureCheckCode=0,certificateCheckCode=0"));
	}

	@Test
	public void asicEContainerFoundByFileNameAndByMimetype() throws Exception {
		byte[] a = "first file".getBytes(UTF_8), b = "second file".getBytes(UTF_8);
		// The CMS signature covers the manifest, and the manifest binds each file by its SHA-256
		// digest; SigReference points the manifest at the signature file.
		byte[] manifest = ("<asic:ASiCManifest xmlns:asic=\"" + ASIC + "\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">"
				+ "<asic:SigReference URI=\"META-INF/signature001.p7s\"/>" + dataObjectReference("a.txt", a)
				+ dataObjectReference("b.txt", b) + "</asic:ASiCManifest>").getBytes(UTF_8);
		byte[] container = zip("mimetype", "application/vnd.etsi.asic-e+zip", "a.txt", a, "b.txt", b,
				"META-INF/ASiCManifest001.xml", manifest, "META-INF/signature001.p7s",
				cms(manifest, false, signerKeys.getPrivate(), signer, true));
		// The same bytes are verified once under an .asice name and once under a plain .zip name,
		// where the container type has to come from the mimetype entry.
		for (String fileName : new String[] { "container.asice", "container.zip" }) {
			Map<String, Object> userData = new HashMap<String, Object>();
			userData.put("fileName", fileName);
			VerificationRecord record = VerificationService.verify(container, null, userData);
			assertTrue(record.toString(true), record.getSignatureVerificationResults()[0].isValid());
			// The signed data comes back as an attachment named signedData.zip holding only the
			// two data files, without the mimetype or META-INF entries.
			Attachment signedData = (Attachment) record.getSignatureVerificationResults()[0].getSignedData();
			assertEquals("signedData.zip", signedData.getFileName());
			List<String> names = new ArrayList<String>();
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(signedData.getData()));
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				names.add(e.getName());
			}
			assertEquals("[a.txt, b.txt]", names.toString());
		}
	}

	/** A mail whose text the test signer, and the stranger too if wanted, signs (multipart/signed). */
	private static byte[] mail(String text, boolean alsoStranger) throws Exception {
		SMIMESignedGenerator gen = new SMIMESignedGenerator();
		// The test signer always signs; the stranger, if asked, adds a second signer info with its
		// own key.
		gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", signerKeys.getPrivate(), signer));
		if (alsoStranger) {
			gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", strangerKeys.getPrivate(), stranger));
		}
		// Both certificates are embedded when both sign, so each signer info has its certificate
		// in the mail.
		gen.addCertificates(new JcaCertStore(alsoStranger ? Arrays.asList(signer, stranger) : Collections.singletonList(signer)));
		MimeBodyPart body = new MimeBodyPart();
		body.setText(text);
		MimeMultipart signed = gen.generate(body);
		MimeMessage mail = new MimeMessage(Session.getDefaultInstance(new Properties()));
		mail.setSubject("signed");
		mail.setContent(signed, signed.getContentType());
		// saveChanges() sets the MIME headers from the multipart content before the message is
		// written out.
		mail.saveChanges();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		mail.writeTo(out);
		return out.toByteArray();
	}

	/** asic:XAdESSignatures holding one XMLDSig signature of the test signer over the files, by their names. */
	private static byte[] xmlSignatures(Map<String, byte[]> files) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		// The signature is appended as a child of this root element.
		doc.appendChild(doc.createElementNS(ASIC, "asic:XAdESSignatures"));
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		List<Reference> refs = new ArrayList<Reference>();
		// Each file becomes one reference whose URI is its name.
		for (String name : files.keySet()) {
			refs.add(fac.newReference(name, fac.newDigestMethod(DigestMethod.SHA256, null)));
		}
		DOMSignContext ctx = new DOMSignContext(signerKeys.getPrivate(), doc.getDocumentElement());
		// References resolve by looking their URI up in the map, so each digest is over that
		// file's raw bytes.
		ctx.setURIDereferencer((ref, c) -> new OctetStreamData(new ByteArrayInputStream(files.get(ref.getURI()))));
		fac.newXMLSignature(fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
				(C14NMethodParameterSpec) null), fac.newSignatureMethod(RSA_SHA256, null), refs), keyInfo(fac, signer)).sign(ctx);
		return serialize(doc);
	}

	private static String dataObjectReference(String name, byte[] content) throws Exception {
		// Writes the file name as URI and the Base64 SHA-256 digest of the content; a.txt, for
		// example, gets the digest of the bytes of "first file".
		return "<asic:DataObjectReference URI=\"" + name + "\"><ds:DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"/>"
				+ "<ds:DigestValue>" + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(content))
				+ "</ds:DigestValue></asic:DataObjectReference>";
	}

	/** A ZIP archive of the name and content (String or byte[]) pairs. */
	private static byte[] zip(Object... entries) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			// Entries alternate name and content: names sit at even indices and contents at odd
			// ones, so the array needs an even length.
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				// String contents are written as UTF-8, byte arrays as they are.
				zip.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes(UTF_8) : (byte[]) entries[i + 1]);
			}
		}
		// Read only after the try block, because closing the ZipOutputStream writes the end of the
		// archive.
		return out.toByteArray();
	}
}
