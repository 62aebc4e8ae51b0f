/*
 * Builds a notification's XMLDSig signature with XAdES signed properties through the JDK XML
 * signature API. The file-based overload reads a PKCS#8 RSA key and an X.509 certificate and hands
 * them to the main overload. That overload finds the parent element by XPath and converts the
 * IXSIL transforms. It builds one reference to the whole document and one to
 * etsi:SignedProperties, then signs into the parent at the given child position. The caller
 * supplies the ids and the signing time, so they end up in the signature exactly as passed.
 */
package asit.moa.client.util;

import asit.moa.MoaConstants;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplXSLT;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.crypto.dsig.spec.XSLTTransformParameterSpec;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the XMLDSig/XAdES signature of a notification (RSA-SHA256, SHA-256
 * digests) as the signer does, so that a signature value printed on paper can be
 * put back into it and verified.
 */
public class MoaUtils {

	/**
	 * This is the XAdES 1.1.1 namespace; append puts every etsi element into it under the etsi
	 * prefix.
	 */
	private static final String ETSI_NS = "http://uri.etsi.org/01903/v1.1.1#";
	private static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

	/**
	 * Signs doc with the private key (PKCS#8, DER) and certificate of the
	 * files.
	 * 
	 * @see #generateNotificationSignature(Document, String, String, String,
	 *      String, Transform[], String, int, PrivateKey, X509Certificate)
	 */
	public static Document generateNotificationSignature(Document doc, String signatureId, String referenceId,
			String signedPropertiesId, String signingTime, Transform[] transforms, String signatureParentXPath,
			int position, File privateKeyFile, File certificateFile) throws Exception {
		// The key file must hold a DER-encoded PKCS#8 RSA key; PEM text or a key of another
		// algorithm makes generatePrivate throw.
		PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Files.readAllBytes(privateKeyFile.toPath())));
		// The certificate stream is closed in finally, even when parsing or signing throws.
		InputStream in = new FileInputStream(certificateFile);
		try {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
			return generateNotificationSignature(doc, signatureId, referenceId, signedPropertiesId, signingTime,
					transforms, signatureParentXPath, position, privateKey, cert);
		} finally {
			in.close();
		}
	}

	/**
	 * Inserts into doc, as child number position of the element found by
	 * signatureParentXPath (prefixes as declared on the document element), a
	 * dsig:Signature with the given ids: one reference to the whole document with
	 * the transforms, one to the etsi:SignedProperties holding signing time and
	 * certificate digest, and the certificate as KeyInfo.
	 * 
	 * @return doc
	 */
	public static Document generateNotificationSignature(Document doc, String signatureId, String referenceId,
			String signedPropertiesId, String signingTime, Transform[] transforms, String signatureParentXPath,
			int position, PrivateKey privateKey, X509Certificate cert) throws Exception {
		Element root = doc.getDocumentElement();
		// The dsig prefix is declared on the root because the XPath call below resolves prefixes
		// against the root's declarations; without it, dsig: could not be used in
		// signatureParentXPath.
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dsig", MoaConstants.DSIG_NS);
		Node parent = XPathAPI.selectSingleNode(doc, signatureParentXPath, root);
		if (parent == null)
			throw new IllegalArgumentException("No element at " + signatureParentXPath);

		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		List<javax.xml.crypto.dsig.Transform> list = new ArrayList<javax.xml.crypto.dsig.Transform>();
		for (Transform t : transforms) {
			// Only XSLT transforms carry a parameter spec, taken from their stylesheet; every
			// other transform is recreated from its URI with no parameters.
			TransformParameterSpec spec = t instanceof TransformImplXSLT
					? new XSLTTransformParameterSpec(new DOMStructure(((TransformImplXSLT) t).getStyleSheet()))
					: null;
			list.add(fac.newTransform(t.getURI(), spec));
		}
		DigestMethod sha256 = fac.newDigestMethod(DigestMethod.SHA256, null);
		// The empty URI selects the whole document that holds the signature; referenceId becomes
		// this Reference's Id attribute.
		Reference document = fac.newReference("", sha256, list, null, referenceId);

		Element qualifying = doc.createElementNS(ETSI_NS, "etsi:QualifyingProperties");
		qualifying.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:etsi", ETSI_NS);
		// Target points back at the dsig:Signature through signatureId, which is passed as the
		// signature's Id when it is built below.
		qualifying.setAttribute("Target", "#" + signatureId);
		Element signedProperties = append(qualifying, "SignedProperties", null);
		signedProperties.setAttribute("Id", signedPropertiesId);
		Element signatureProperties = append(signedProperties, "SignedSignatureProperties", null);
		append(signatureProperties, "SigningTime", signingTime);
		Element certElement = append(append(signatureProperties, "SigningCertificate", null), "Cert", null);
		Element certDigest = append(certElement, "CertDigest", null);
		Element digestMethod = doc.createElementNS(MoaConstants.DSIG_NS, "dsig:DigestMethod");
		digestMethod.setAttribute("Algorithm", DigestMethod.SHA256);
		certDigest.appendChild(digestMethod);
		Element digestValue = doc.createElementNS(MoaConstants.DSIG_NS, "dsig:DigestValue");
		// The digest is SHA-256 over the certificate's DER encoding, Base64-encoded without line
		// breaks.
		digestValue.setTextContent(Base64.getEncoder().encodeToString(
				MessageDigest.getInstance("SHA-256").digest(cert.getEncoded())));
		certDigest.appendChild(digestValue);
		Element issuerSerial = append(certElement, "IssuerSerial", null);
		Element issuer = doc.createElementNS(MoaConstants.DSIG_NS, "dsig:X509IssuerName");
		// The issuer is written in the RFC 2253 form that getName() returns.
		issuer.setTextContent(cert.getIssuerX500Principal().getName());
		issuerSerial.appendChild(issuer);
		Element serial = doc.createElementNS(MoaConstants.DSIG_NS, "dsig:X509SerialNumber");
		serial.setTextContent(cert.getSerialNumber().toString());
		issuerSerial.appendChild(serial);
		append(append(signatureProperties, "SignaturePolicyIdentifier", null), "SignaturePolicyImplied", null);
		XMLObject object = fac.newXMLObject(Collections.singletonList(new DOMStructure(qualifying)), null, null, null);

		List<javax.xml.crypto.dsig.Transform> c14n = Collections.singletonList(
				fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null));
		// The Type URI marks this second reference as pointing at signed properties, which are
		// digested after inclusive canonicalization.
		Reference properties = fac.newReference("#" + signedPropertiesId, sha256, c14n, ETSI_NS + "SignedProperties",
				null);
		List<Reference> references = new ArrayList<Reference>();
		references.add(document);
		references.add(properties);
		SignedInfo signedInfo = fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(RSA_SHA256, null), references);
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(cert))));

		// The signature is inserted before item(position), and text nodes count as children. If
		// position is at or past the child count, item returns null and the signature is appended
		// last. For example, 0 puts it first, and 3 on a parent with two children appends it.
		Node next = parent.getChildNodes().item(position);
		DOMSignContext context = next == null ? new DOMSignContext(privateKey, parent)
				: new DOMSignContext(privateKey, parent, next);
		// The generated signature elements use the dsig prefix, which matches the declaration
		// added to the root.
		context.setDefaultNamespacePrefix("dsig");
		// Id on etsi:SignedProperties is registered as an ID attribute so that the
		// #signedPropertiesId reference can be dereferenced while signing.
		context.setIdAttributeNS(signedProperties, null, "Id");
		context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		fac.newXMLSignature(signedInfo, keyInfo, Collections.singletonList(object), signatureId, null).sign(context);
		return doc;
	}

	/**
	 * Creates an etsi-prefixed element in the ETSI namespace, sets its text only when that text is
	 * non-null, appends it to parent and returns it so that calls can be nested.
	 */
	private static Element append(Element parent, String name, String text) {
		Element e = parent.getOwnerDocument().createElementNS(ETSI_NS, "etsi:" + name);
		if (text != null)
			e.setTextContent(text);
		parent.appendChild(e);
		return e;
	}
}
