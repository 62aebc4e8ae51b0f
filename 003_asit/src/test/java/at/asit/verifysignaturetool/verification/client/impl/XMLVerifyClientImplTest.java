/*
 * Creates a test CA, a signer the CA issued and a self-signed stranger, serves the CA as trust
 * profile Test from a MoaSP server, and checks XML, CMS and certificate verification through the
 * command line and VerificationService. The static helpers (sign, signDetached, cms, keyInfo,
 * serialize, run, configure) are also used by the PDF and S/MIME/ASiC tests, which rely on
 * startMOASP() having set the key and certificate fields first. Each test builds a signed input,
 * checks the reported codes and annotations, and mostly alters a byte or swaps in the stranger to
 * get a failing check.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.asit.shell.ShellCMDs;
import at.asit.verifysignaturetool.DocumentNotSignedException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.config.JConfigMapper;
import at.asit.verifysignaturetool.service.VerificationService;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.client.VerifyClientFactory;
import at.asit.verifysignaturetool.webapp.WebApplication;
import at.iaik.commons.jconfig.JConfigDefaultConfiguration;
import at.iaik.commons.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import stubs.moa.MoaSP;

/**
 * XML and CMS signatures and certificates verified through the
 * verify clients and filters against the MOA-SP stand-in, its trust profile holding the test CA.
 */
public class XMLVerifyClientImplTest {

	/**
	 * Namespace of the qualifying properties; the SignedProperties reference type is this value
	 * followed by SignedProperties.
	 */
	private static final String ETSI = "http://uri.etsi.org/01903/v1.1.1#";
	/**
	 * XMLDSig signature-method URI for RSA with SHA-256, also used by the ASiC test.
	 */
	static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

	/**
	 * Service path the server is started on; its URL is written into the configuration.
	 */
	static final String PATH = "/moa-spss/services/SignatureVerification";

	/**
	 * Set in startMOASP() and read by the other test classes through static imports; null until
	 * then.
	 */
	static MoaSP moaSP;
	static KeyPair signerKeys, strangerKeys;
	static X509Certificate ca, signer, stranger;

	@BeforeClass
	public static void startMOASP() throws Exception {
		// 2048-bit RSA pairs for the CA, the signer and the stranger.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair caKeys = gen.generateKeyPair();
		signerKeys = gen.generateKeyPair();
		strangerKeys = gen.generateKeyPair();
		// The CA signs its own certificate and the signer's, while the stranger signs its own, so
		// only the signer chains to the trust profile.
		ca = certificate("CN=Test CA,O=Security,C=AT", caKeys, "CN=Test CA,O=Security,C=AT", caKeys, true);
		signer = certificate("CN=Max Mustermann,O=Security,C=AT", signerKeys, "CN=Test CA,O=Security,C=AT", caKeys, false);
		stranger = certificate("CN=Stranger,C=AT", strangerKeys, "CN=Stranger,C=AT", strangerKeys, false);

		// Trust profile Test holds only the CA certificate.
		File trust = Files.createTempDirectory("trustprofiles").toFile();
		new File(trust, "Test").mkdir();
		Files.write(new File(trust, "Test/ca.cer").toPath(), ca.getEncoded());
		moaSP = (MoaSP) new MoaSP(trust).start(0, PATH);

		// init() runs first, then the SignatureVerification URL is redirected to this server.
		Configuration.init();
		configure("<connection.url>[^<]*SignatureVerification<", "<connection.url>" + moaSP.url(PATH) + "<");
	}

	/** Points the configuration at a copy of the shipped one with each regex pair replaced ({@link WebApplication#config}). */
	static void configure(String... replacements) throws Exception {
		// Each pair is a regex and its replacement, for example
		// "<connection.url>[^<]*SignatureVerification<" with the server URL; the edited copy is
		// registered as xmlverifytest.configuration.
		JConfigMapper.setConfig(JConfigDefaultConfiguration.getInstance("xmlverifytest.configuration",
				WebApplication.config(replacements).getPath(), Configuration.DEFAULT_CFG_RESOURCE_URI));
	}

	@AfterClass
	public static void stopMOASP() {
		moaSP.stop();
	}

	@Test
	public void signedXMLPrintsChecksAndSigner() throws Exception {
		byte[] signed = sign("<doc xmlns=\"urn:test\"><text>Hello</text></doc>", signerKeys.getPrivate(), signer,
				"2024-05-01T10:00:00Z");
		String out = run(signed);
		assertTrue(out, out.startsWith("verification result:"));
		assertTrue(out, out.contains("fileType=\"XML document\""));
		assertTrue(out, out.contains("subjectName=\"C=AT,O=Security,CN=Max Mustermann\""));
		// All three checks pass for an untouched signature by the CA-issued signer.
		assertTrue(out, out.contains("signatureCheckCode=0,certificateCheckCode=0,manifestCheckCode=0"));
		assertTrue(out, out.contains("filtermsg.official-signature.applicable"));

		// as a DOM document, the way the criminal-record clients hand it over
		assertTrue(VerifyClientFactory.getInstance("xml").verify(XMLUtil.parseXML(signed), null).isValid());

		// Changing the signed text gives signature check code 2 here, where the CMS and PDF tests
		// see 1; the certificate check stays 0.
		String changed = new String(signed, StandardCharsets.UTF_8).replace("Hello", "Hallo");
		SignatureVerificationResult result = verify(changed.getBytes(StandardCharsets.UTF_8), null)[0];
		assertEquals(2, result.getSignatureCheckCode());
		assertEquals(0, result.getCertificateCheckCode());
	}

	@Test
	public void instanceFormatsAreVerifiedAtTheirSigningTimes() throws Exception {
		// Only the e-invoice case carries an etsi:SigningTime; the other two expect the time given
		// in the document's IssueInstant or Issued date and time.
		String[][] cases = { // document, format id, signing time, etsi:SigningTime
				{ "<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\" IssueInstant=\"2024-03-01T08:00:00Z\"/>",
						"personenbindung", "2024-03-01T08:00:00Z", null },
				{ "<md:Mandate xmlns:md=\"http://reference.e-government.gv.at/namespace/mandates/20040701#\">"
						+ "<md:Issued><md:Date>2024-03-02</md:Date><md:Time>09:30:00</md:Time></md:Issued></md:Mandate>",
						"mandate", "2024-03-02T09:30:00", null },
				{ "<Invoice xmlns=\"http://www.ebinterface.at/schema/2p0/\"><Total>1.00</Total></Invoice>", "erechnung-v20",
						"2024-03-03T10:00:00Z", "2024-03-03T10:00:00Z" } };
		for (String[] c : cases) {
			// c[3] may be null, in which case sign() adds no qualifying properties.
			VerificationRecord record = VerificationService.verify(sign(c[0], signerKeys.getPrivate(), signer, c[3]), null);
			assertEquals(c[1], record.getFileType().getId());
			SignatureVerificationResult result = record.getSignatureVerificationResults()[0];
			assertTrue(record.toString(true), result.isValid());
			// The format id doubles as assertion message. The mandate time 2024-03-02T09:30:00 has
			// no zone, so it is converted in the JVM's default time zone, while the values ending
			// in Z are UTC.
			assertEquals(c[1], DatatypeFactory.newInstance().newXMLGregorianCalendar(c[2]).toGregorianCalendar().getTime(),
					result.getSignatureDate());
		}
	}

	@Test
	public void eInvoiceFilterApprovesOnlyTrustedAllowedIssuers() throws Exception {
		String invoice = "<Invoice xmlns=\"http://www.ebinterface.at/schema/2p0/\"><Total>1.00</Total></Invoice>";
		// The CA-issued signer, whose certificate carries the extension, is approved both as a
		// document and as a single signature.
		VerificationRecord approved = VerificationService.verify(sign(invoice, signerKeys.getPrivate(), signer, null), null);
		assertEquals("[filtermsg.erechnung.document.approved]", approved.getAnnotations().toString());
		assertEquals("[filtermsg.erechnung.single.signature.approved]",
				approved.getSignatureVerificationResults()[0].getSignatureAnnotations().toString());
		// The document annotation as rendered in English.
		assertTrue(approved.toXMLString(Locale.ENGLISH).contains(
				"<r:Annotation>The document is appropriate for Federal Administration.</r:Annotation>"));

		// The stranger's certificate fails the certificate check with code 1, and its issuer is
		// reported as not configured.
		VerificationRecord refused = VerificationService.verify(sign(invoice, strangerKeys.getPrivate(), stranger, null), null);
		assertEquals(1, refused.getSignatureVerificationResults()[0].getCertificateCheckCode());
		assertEquals("[filtermsg.erechnung.document.disapproved]", refused.getAnnotations().toString());
		assertEquals("[filtermsg.erechnung.issuer.not-configured, filtermsg.erechnung.single.signature.disapproved]",
				refused.getSignatureVerificationResults()[0].getSignatureAnnotations().toString());
	}

	@Test
	public void certificateFileGetsItsCertificateCheck() throws Exception {
		// A certificate's DER encoding on its own is verified as a certificate, not as a
		// signature.
		String out = run(signer.getEncoded());
		assertTrue(out, out.contains("fileType=\"X.509 certificate v3\""));
		assertTrue(out, out.contains("typeOfVerication=X509,certificateCheckCode=0"));
		assertEquals(1, verify(stranger.getEncoded(), null)[0].getCertificateCheckCode());
	}

	@Test
	public void cmsSignatureAndCreateCMSSignatureResponse() throws Exception {
		// Encapsulated, so the content bytes lie inside the CMS encoding and can be found and
		// changed below.
		byte[] cms = cms("Hello CMS".getBytes(StandardCharsets.UTF_8), true, signerKeys.getPrivate(), signer, true);
		String out = run(cms);
		assertTrue(out, out.contains("fileType=\"CMS/PKCS#7 signature\""));
		assertTrue(out, out.contains("typeOfVerication=CMS,signatureCheckCode=0,certificateCheckCode=0"));

		byte[] changed = cms.clone();
		changed[new String(cms, StandardCharsets.ISO_8859_1).indexOf("Hello CMS")]++;
		assertEquals(1, verify(changed, null)[0].getSignatureCheckCode());

		// The same CMS, Base64-encoded in a CreateCMSSignatureResponse, is recognised as
		// cms-response and verified.
		VerificationRecord response = VerificationService.verify(("<sl:CreateCMSSignatureResponse xmlns:sl="
				+ "\"http://www.buergerkarte.at/namespaces/securitylayer/20020831#\"><sl:CMSSignature>"
				+ Base64.getEncoder().encodeToString(cms) + "</sl:CMSSignature></sl:CreateCMSSignatureResponse>")
				.getBytes(StandardCharsets.UTF_8), null);
		assertEquals("cms-response", response.getFileType().getId());
		assertTrue(response.toString(true), response.getSignatureVerificationResults()[0].isValid());
	}

	@Test
	public void unsignedXMLIsNotSigned() throws Exception {
		// verify must throw; fail() is reached only if it returns.
		try {
			VerificationService.verify("<doc xmlns=\"urn:test\"/>".getBytes(StandardCharsets.UTF_8), null);
			fail();
		} catch (DocumentNotSignedException e) {
			assertEquals("Unable to find any signatures.", e.getMessage());
		}
	}

	@Test
	public void detachedDataIsSuppliedToItsReference() throws Exception {
		byte[] data = "detached content".getBytes(StandardCharsets.UTF_8);
		byte[] signature = signDetached(data, signerKeys.getPrivate(), signer);
		// With the detached data the reference verifies (code 0). An empty list still takes the
		// three-argument call, and the check reports 3.
		assertEquals(0, verify(signature, Arrays.asList(data))[0].getSignatureCheckCode());
		assertEquals(3, verify(signature, new ArrayList<byte[]>())[0].getSignatureCheckCode());
	}

	/** An RSA-SHA256 signature over the data, which it references as "data.txt" and does not hold (detached). */
	public static byte[] signDetached(byte[] data, PrivateKey key, X509Certificate cert) throws Exception {
		// The context's parent is the empty document, so the signature itself becomes the root
		// element.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		DOMSignContext ctx = new DOMSignContext(key, doc);
		// Every reference URI resolves to the given data, so data.txt needs no real file.
		ctx.setURIDereferencer((ref, c) -> new OctetStreamData(new ByteArrayInputStream(data)));
		fac.newXMLSignature(fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(RSA_SHA256, null),
				Collections.singletonList(fac.newReference("data.txt", fac.newDigestMethod(DigestMethod.SHA256, null)))),
				keyInfo(fac, cert)).sign(ctx);
		return serialize(doc);
	}

	/**
	 * A CMS signature (SHA256withRSA) over the data, holding the data if encapsulated, the signer's certificate if
	 * wanted and the other certificates.
	 */
	public static byte[] cms(byte[] data, boolean encapsulate, PrivateKey key, X509Certificate cert, boolean withCertificate,
			X509Certificate... others) throws Exception {
		// Signs with SHA256withRSA; certificates are added only on request, so a caller can leave
		// the signer's own out.
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, cert));
		if (withCertificate) {
			gen.addCertificate(new JcaX509CertificateHolder(cert));
		}
		for (X509Certificate other : others) {
			gen.addCertificate(new JcaX509CertificateHolder(other));
		}
		// With encapsulate false the data is not stored, and the result is a detached signature.
		return gen.generate(new CMSProcessableByteArray(data), encapsulate).getEncoded();
	}

	static SignatureVerificationResult[] verify(byte[] file, List<byte[]> detached) throws Exception {
		// A null list uses the two-argument call; any list, even an empty one, uses the
		// three-argument call with detached data.
		return (detached == null ? VerificationService.verify(file, null) : VerificationService.verify(file, detached, null))
				.getSignatureVerificationResults();
	}

	/** Runs the command line on the file; returns what it printed, unwrapped. */
	static String run(byte[] content) throws Exception {
		// The command line takes a path, so the content goes into a temporary file that is deleted
		// when the JVM exits.
		File file = File.createTempFile("verify", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), content);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 buffer and restored in finally, so later output
		// reaches the console even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			ShellCMDs.main(new String[] { "-verify", file.getPath() });
		} finally {
			System.setOut(out);
		}
		// Each newline together with the whitespace around it becomes one space, so "a,\n  b"
		// reads "a, b" and records spread over lines can be matched with contains.
		return new String(printed.toByteArray(), StandardCharsets.UTF_8).replaceAll("\\s*\n\\s*", " ");
	}

	/** Envelops an RSA-SHA256 signature into the document element, with a signed etsi:SigningTime if given. */
	public static byte[] sign(String xml, PrivateKey key, X509Certificate cert, String signingTime) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// Parsed namespace-aware so that the document's elements keep their namespaces when signed
		// and serialized.
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		DigestMethod sha256 = fac.newDigestMethod(DigestMethod.SHA256, null);
		List<Reference> refs = new ArrayList<Reference>();
		// URI "" with the enveloped transform signs the whole document minus the signature itself.
		refs.add(fac.newReference("", sha256,
				Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null));
		DOMSignContext ctx = new DOMSignContext(key, doc.getDocumentElement());
		List<javax.xml.crypto.dsig.XMLObject> objects = null;
		if (signingTime != null) {
			Element props = doc.createElementNS(ETSI, "etsi:QualifyingProperties");
			Element signed = (Element) props.appendChild(doc.createElementNS(ETSI, "etsi:SignedProperties"));
			signed.setAttributeNS(null, "Id", "signed-properties");
			// Registering Id as an ID attribute lets the "#signed-properties" reference resolve.
			ctx.setIdAttributeNS(signed, null, "Id");
			signed.appendChild(doc.createElementNS(ETSI, "etsi:SignedSignatureProperties"))
					.appendChild(doc.createElementNS(ETSI, "etsi:SigningTime")).setTextContent(signingTime);
			// The qualifying properties go into a ds:Object inside the signature.
			objects = Collections.singletonList(fac.newXMLObject(Collections.singletonList(new DOMStructure(props)), null, null, null));
			// The second reference covers SignedProperties, so the signing time is signed too.
			refs.add(fac.newReference("#signed-properties", sha256, null, ETSI + "SignedProperties", null));
		}
		// Without a signing time, objects stays null and only the document reference is signed.
		fac.newXMLSignature(fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(RSA_SHA256, null), refs), keyInfo(fac, cert), objects, null, null).sign(ctx);
		return serialize(doc);
	}

	static javax.xml.crypto.dsig.keyinfo.KeyInfo keyInfo(XMLSignatureFactory fac, X509Certificate cert) {
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		// KeyInfo holds only the given certificate in an X509Data, no chain.
		return kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert))));
	}

	static byte[] serialize(Document doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An identity transformer writes the DOM out unchanged.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	/** A certificate; end-entity certificates carry the public-authority extension (Verwaltungseigenschaft). */
	private static X509Certificate certificate(String subject, KeyPair keys, String issuer, KeyPair issuerKeys, boolean ca)
			throws Exception {
		long now = System.currentTimeMillis();
		// The serial number is the current time in milliseconds; validity runs from 5000 days ago
		// to 1000 days ahead, at 86,400,000 ms a day.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now),
				new Date(now - 86400000L * 5000), new Date(now + 86400000L * 1000), new X500Name(subject), keys.getPublic());
		// Basic constraints are marked critical and state whether the certificate is a CA.
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		if (!ca) {
			// A non-critical extension with a UTF8String value, added to end-entity certificates
			// only.
			b.addExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.40.0.10.1.1.1"), false, new DERUTF8String("GV-Test"));
		}
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate())));
	}
}
