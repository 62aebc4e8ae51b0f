/*
 * Stand-in for the MOA-SS server (signature creation), operation CreateXMLSignatureRequest of the
 * MOA namespace 20020822: signs each SingleSignatureInfo with the key of the KeyIdentifier (an alias
 * of its own PKCS#12 keystore) through the JDK's javax.xml.crypto: detached or enveloping
 * references with the requested dsig:Transforms, the signature placed at CreateSignatureLocation
 * of the CreateSignatureEnvironment (enveloped) or standing alone; with SecurityLayerConformity the
 * signed ETSI properties (signing time, signing certificate) in a dsig:Object. Answers the
 * SignatureEnvironment, or an ErrorResponse (unknown key identifier: code 2220, others 2200).
 * Operation CreateCMSSignatureRequest: signs the Content of each DataObject (BouncyCastle, SHA256withRSA,
 * the certificate chain included; detached or enveloping by its Structure) and answers the CMSSignature.
 * When its keystore file does not exist, it makes one: a CA and one key (BouncyCastle), and puts
 * the CA certificate into a trust profile folder of the MOA-SP stand-in.
 */
package stubs.moa;

import at.iaik.commons.util.DateTimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.xpath.XPathConstants;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MoaSS extends SoapServer {

	static final String MOA = MoaSP.MOA, DSIG = MoaSP.DSIG;
	static final String ETSI = "http://uri.etsi.org/01903/v1.1.1#";
	static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

	protected KeyStore keyStore_;
	protected char[] password_;

	public MoaSS(File keyStore, char[] password) throws Exception {
		keyStore_ = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(keyStore);
		keyStore_.load(in, password);
		in.close();
		password_ = password;
	}

	protected Element answer(Element req, Document res) throws Exception {
		boolean cms = "CreateCMSSignatureRequest".equals(req.getLocalName());
		Element root = res.createElementNS(MOA, cms ? "CreateCMSSignatureResponse" : "CreateXMLSignatureResponse");
		String keyId = text(req, "KeyIdentifier");
		try {
			if (keyId == null || !keyStore_.isKeyEntry(keyId))
				return error(root, 2220, "Unknown KeyIdentifier: " + keyId);
			PrivateKey key = (PrivateKey) keyStore_.getKey(keyId, password_);
			X509Certificate cert = (X509Certificate) keyStore_.getCertificate(keyId);
			int n = 0;
			for (Element info : children(req, "SingleSignatureInfo"))
				if (cms)
					add(root, MOA, "CMSSignature", Base64.getEncoder().encodeToString(signCMS(info, key, keyStore_.getCertificateChain(keyId))));
				else
					add(root, MOA, "SignatureEnvironment", null).appendChild(res.importNode(sign(info, ++n, key, cert), true));
		} catch (Exception e) {
			while (root.getFirstChild() != null)
				root.removeChild(root.getFirstChild());
			return error(root, 2200, e.toString());
		}
		return root;
	}

	static Element error(Element root, int code, String info) {
		Element error = add(root, MOA, "ErrorResponse", null);
		add(error, MOA, "ErrorCode", String.valueOf(code));
		add(error, MOA, "Info", info);
		return root;
	}

	static Element sign(Element info, int n, PrivateKey key, X509Certificate cert) throws Exception {
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		DigestMethod sha256 = fac.newDigestMethod(DigestMethod.SHA256, null);
		Element csi = firstChild(info, "CreateSignatureInfo");
		Element environment = firstChild(csi, "CreateSignatureEnvironment");
		Document doc = children(environment, null).isEmpty() ? newDocument() : MoaSP.content(environment);
		Node parent = doc, next = null;
		if (doc.getDocumentElement() != null) {
			Element location = firstChild(firstChild(csi, "CreateSignatureEnvironmentProfile"), "CreateSignatureLocation");
			if (location == null)
				throw new Exception("CreateSignatureLocation missing");
			parent = (Node) MoaSP.xpath(location).evaluate(location.getTextContent().trim(), doc, XPathConstants.NODE);
			if (parent == null)
				throw new Exception("CreateSignatureLocation not found: " + location.getTextContent());
			next = parent.getChildNodes().item(Integer.parseInt(location.getAttribute("Index")));
		}
		String sigId = "signature-1-" + n;
		List<Reference> refs = new ArrayList<Reference>();
		List<XMLObject> objects = new ArrayList<XMLObject>();
		Map<String, byte[]> detached = new HashMap<String, byte[]>();
		for (Element doi : children(info, "DataObjectInfo")) {
			String refId = "reference-" + n + "-" + (refs.size() + 1);
			Element dataObject = firstChild(doi, "DataObject");
			Element cti = firstChild(firstChild(doi, "CreateTransformsInfoProfile"), "CreateTransformsInfo");
			if (cti == null)
				throw new Exception("Unknown CreateTransformsInfoProfileID: " + text(doi, "CreateTransformsInfoProfileID"));
			List<Transform> transforms = new ArrayList<Transform>();
			keepStylesheetNamespaces(cti);
			for (Element t : children(firstChild(cti, "Transforms"), "Transform"))
				transforms.add(fac.newTransform(t.getAttribute("Algorithm"), new DOMStructure(t)));
			String uri = dataObject.hasAttribute("Reference") ? dataObject.getAttribute("Reference") : null;
			if ("enveloping".equals(doi.getAttribute("Structure"))) {
				List<XMLStructure> content = new ArrayList<XMLStructure>();
				Element xml = firstChild(dataObject, "XMLContent");
				if (xml != null)
					for (Node c = xml.getFirstChild(); c != null; c = c.getNextSibling())
						content.add(new DOMStructure(c instanceof Element ? standalone((Element) c).getDocumentElement() : c));
				else {
					content.add(new DOMStructure(doc.createTextNode(Base64.getEncoder().encodeToString(MoaSP.bytes(dataObject)))));
					if (transforms.isEmpty())
						transforms.add(fac.newTransform(Transform.BASE64, (TransformParameterSpec) null));
				}
				uri = "#signed-data-" + n + "-" + (refs.size() + 1);
				objects.add(fac.newXMLObject(content, uri.substring(1), null, null));
			} else if (uri == null)
				throw new Exception("Detached DataObject without Reference");
			else if (!children(dataObject, null).isEmpty())
				detached.put(uri, MoaSP.bytes(dataObject));
			refs.add(fac.newReference(uri, sha256, transforms, null, refId));
		}
		if ("true".equals(info.getAttribute("SecurityLayerConformity"))) {
			String etsiId = "etsi-signed-1-" + n;
			objects.add(fac.newXMLObject(Collections.singletonList(new DOMStructure(
					qualifyingProperties(doc, sigId, etsiId, cert))), null, null, null));
			refs.add(fac.newReference("#" + etsiId, sha256, Collections.singletonList(fac.newTransform(
					CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null)), ETSI + "SignedProperties", null));
		}
		SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
				(C14NMethodParameterSpec) null), fac.newSignatureMethod(RSA_SHA256, null), refs);
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		DOMSignContext ctx = next != null ? new DOMSignContext(key, parent, next) : new DOMSignContext(key, parent);
		ctx.setDefaultNamespacePrefix("dsig");
		ctx.setURIDereferencer(new MoaSP.Supplied(detached));
		ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		fac.newXMLSignature(si, kif.newKeyInfo(Collections.singletonList(kif.newX509Data(
				Collections.singletonList(cert)))), objects, sigId, null).sign(ctx);
		return doc.getDocumentElement();
	}

	static byte[] signCMS(Element info, PrivateKey key, Certificate[] chain) throws Exception {
		Element doi = firstChild(info, "DataObjectInfo");
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", key, (X509Certificate) chain[0]));
		gen.addCertificates(new JcaCertStore(Arrays.asList(chain)));
		return gen.generate(new CMSProcessableByteArray(MoaSP.bytes(firstChild(firstChild(doi, "DataObject"), "Content"))),
				!"detached".equals(doi.getAttribute("Structure"))).getEncoded();
	}

	static Element qualifyingProperties(Document doc, String sigId, String etsiId, X509Certificate cert) throws Exception {
		Element qp = doc.createElementNS(ETSI, "etsi:QualifyingProperties");
		declare(qp, "etsi", ETSI);
		qp.setAttribute("Target", "#" + sigId);
		Element sp = add(qp, ETSI, "etsi:SignedProperties", null);
		sp.setAttribute("Id", etsiId);
		sp.setIdAttribute("Id", true);
		Element ssp = add(sp, ETSI, "etsi:SignedSignatureProperties", null);
		add(ssp, ETSI, "etsi:SigningTime", DateTimeUtil.formatUTCDateTimeString(new Date()));
		Element c = add(add(ssp, ETSI, "etsi:SigningCertificate", null), ETSI, "etsi:Cert", null);
		Element digest = add(c, ETSI, "etsi:CertDigest", null);
		add(digest, DSIG, "dsig:DigestMethod", null).setAttribute("Algorithm", DigestMethod.SHA256);
		add(digest, DSIG, "dsig:DigestValue",
				Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded())));
		Element issuerSerial = add(c, ETSI, "etsi:IssuerSerial", null);
		add(issuerSerial, DSIG, "dsig:X509IssuerName", cert.getIssuerX500Principal().getName(X500Principal.RFC2253));
		add(issuerSerial, DSIG, "dsig:X509SerialNumber", cert.getSerialNumber().toString());
		add(add(ssp, ETSI, "etsi:SignaturePolicyIdentifier", null), ETSI, "etsi:SignaturePolicyImplied", null);
		return qp;
	}

	/**
	 * Writes a PKCS#12 keystore with one RSA key under keyId, certified by a new CA, and that CA's
	 * certificate as trustDir/ca.cer.
	 */
	public static void createKeyStore(File file, char[] password, String keyId, File trustDir) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair caKeys = gen.generateKeyPair(), keys = gen.generateKeyPair();
		X500Name caName = new X500Name("CN=MOA Stand-in CA,O=Security,C=AT");
		X509Certificate ca = certificate(caName, caKeys.getPublic(), caName, caKeys.getPrivate(), true);
		X509Certificate cert = certificate(new X500Name("CN=MOA-SS " + keyId + ",O=Security,C=AT"), keys.getPublic(), caName,
				caKeys.getPrivate(), false);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry(keyId, keys.getPrivate(), password, new Certificate[] { cert, ca });
		file.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		ks.store(out, password);
		out.close();
		trustDir.mkdirs();
		out = new FileOutputStream(new File(trustDir, "ca.cer"));
		out.write(ca.getEncoded());
		out.close();
	}

	static X509Certificate certificate(X500Name subject, PublicKey key, X500Name issuer, PrivateKey issuerKey, boolean ca)
			throws Exception {
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, new java.security.SecureRandom()),
				new Date(now - 3600000L), new Date(now + 3650L * 86400000L), subject, key);
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}
}
