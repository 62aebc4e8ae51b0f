/*
 * Checks that MoaUtils.generateNotificationSignature yields a signature that the JDK's XML DSig
 * API accepts. A sample document is signed twice with the same ids, signing time, transforms and
 * placement: once with a key and certificate read from files, once with a freshly generated key.
 * The second signature does not verify until the first one's SignatureValue is copied into it.
 * That shows the signed content depends only on the document and these fixed inputs, not on the
 * key.
 */
package asit.moa.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import asit.common.Utils;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.algorithms.TransformImplEnvelopedSignature;
import iaik.ixsil.algorithms.TransformImplXSLT;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.apache.xpath.XPathAPI;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MoaUtilsTest {

	/**
	 * The empty b:Signatur element is the node the XPath "/b:Bescheid/b:Signatur" selects as the
	 * place where the signature is inserted.
	 */
	private static final String BESCHEID = "<b:Bescheid xmlns:b=\"urn:test:bescheid\"><b:Text>Sie haben gewonnen.</b:Text>"
			+ "<b:Signatur/></b:Bescheid>";
	/**
	 * Renders the document's text into HTML; used as the XSLT transform, so the digest covers that
	 * rendering of the text.
	 */
	private static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
			+ " xmlns:b=\"urn:test:bescheid\"><xsl:template match=\"/\"><html><p><xsl:value-of select=\"b:Bescheid/b:Text\"/>"
			+ "</p></html></xsl:template></xsl:stylesheet>";

	/**
	 * With throwAway null, signs with the key and certificate files; otherwise with the given key
	 * and certificate. All other inputs are fixed, so both calls sign identical content.
	 */
	private static Document sign(File key, File cert, PrivateKey throwAway, X509Certificate c) throws Exception {
		Document doc = Utils.parseXMLString(BESCHEID);
		TransformImplXSLT xslt = new TransformImplXSLT();
		xslt.setStyleSheet(Utils.parseXMLString(XSL).getDocumentElement(), null);
		// Order matters: the enveloped-signature transform first removes the signature being
		// built, then the XSLT runs, then the result is canonicalized.
		Transform[] transforms = { new TransformImplEnvelopedSignature(), xslt, new TransformImplCanonicalXML() };
		if (throwAway == null)
			return MoaUtils.generateNotificationSignature(doc, "signature-1-1", "reference-1-1", "etsi-signed-1-1",
					"2026-12-10T10:00:00Z", transforms, "/b:Bescheid/b:Signatur", 0, key, cert);
		return MoaUtils.generateNotificationSignature(doc, "signature-1-1", "reference-1-1", "etsi-signed-1-1",
				"2026-12-10T10:00:00Z", transforms, "/b:Bescheid/b:Signatur", 0, throwAway, c);
	}

	private static Node value(Document doc) throws Exception {
		return XPathAPI.selectSingleNode(doc, "/b:Bescheid/b:Signatur/dsig:Signature/dsig:SignatureValue/text()");
	}

	/**
	 * The signer's signature validates with the JDK; rebuilt with another key
	 * and given the signer's value, it validates too (the check of a printed
	 * Bescheid).
	 */
	@Test
	public void rebuiltSignatureTakesTheSignersValue() throws Exception {
		// The signer's key and certificate come from the PKCS#12 resource and are written out as
		// their standard encodings, PKCS#8 for the key and DER for the certificate, for the
		// file-based signing path.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(getClass().getResourceAsStream("/signer.p12"), "changeit".toCharArray());
		X509Certificate cert = (X509Certificate) ks.getCertificate("signer");
		File keyFile = File.createTempFile("key", ".der");
		File certFile = File.createTempFile("cert", ".cer");
		keyFile.deleteOnExit();
		certFile.deleteOnExit();
		FileOutputStream out = new FileOutputStream(keyFile);
		out.write(ks.getKey("signer", "changeit".toCharArray()).getEncoded());
		out.close();
		out = new FileOutputStream(certFile);
		out.write(cert.getEncoded());
		out.close();

		Document signed = sign(keyFile, certFile, null, null);
		assertTrue(validate(signed, cert));

		// A new RSA key unrelated to the certificate, so its signature cannot verify against the
		// certificate's public key, as the next assertion expects.
		PrivateKey throwAway = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
		Document rebuilt = sign(null, null, throwAway, cert);
		assertEquals(false, validate(rebuilt, cert));
		// Copying the signer's value over works only because the SignedInfo of both documents is
		// byte-identical.
		value(rebuilt).setNodeValue(value(signed).getNodeValue());
		assertTrue(validate(rebuilt, cert));
	}

	private static boolean validate(Document doc, X509Certificate cert) throws Exception {
		Element signature = (Element) XPathAPI.selectSingleNode(doc, "//dsig:Signature", doc.getDocumentElement());
		DOMValidateContext context = new DOMValidateContext(cert.getPublicKey(), signature);
		// The JDK's secure validation mode refuses XSLT transforms, which this signature's
		// reference uses, so it is turned off for the check.
		context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		// Declares Id as an ID attribute on the signed-properties element, so that a same-document
		// reference to it can be resolved during validation.
		context.setIdAttributeNS((Element) XPathAPI.selectSingleNode(signature, "//*[@Id='etsi-signed-1-1']"), null,
				"Id");
		XMLSignature sig = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
		return sig.validate(context);
	}
}
