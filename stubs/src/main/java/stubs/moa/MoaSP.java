/*
 * Stand-in for the MOA-SP server (signature verification), operations VerifyXMLSignatureRequest,
 * VerifyCMSSignatureRequest and VerifyPDFSignatureRequest of the MOA namespace 20020822: verifies the XMLDSig
 * signature at VerifySignatureLocation with the JDK's javax.xml.crypto (supplied references from SupplementProfile)
 * or the Signatories of the CMS signature with BouncyCastle (detached content from DataObject) or the signature
 * fields of the PDF (PDFBox; see answerPDF), checks
 * the signer certificate against the trust profile (a folder of trusted certificates per TrustProfileID)
 * and answers the signer data, the check codes and, when asked, the HashInputData.
 * Signature check codes (those of asit.moa.client.verify.VerifyResult): 0 valid, 1 the signature
 * value is wrong, 2 a digest does not match, 3 a reference could not be resolved; of a CMS (or PDF) signature,
 * whose callers know 0 and 1 only, 1 also for signed content that differs from the signed digest. Certificate
 * check: 0 valid, 1 no chain to a trusted certificate, 2 chain not valid (time, signature). Signature manifest check: 0 also for a
 * valid signature that has none (none needed).
 * VerifyASICSignatureRequest: each CMS and XMLDSig signature of an ASiC container verified the same ways (answerASIC).
 */
package stubs.moa;

import at.iaik.commons.util.DateTimeUtil;

import iaik.cms.SignedData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReference;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MoaSP extends SoapServer {

	public static final String MOA = "http://reference.e-government.gv.at/namespace/moa/20020822#";
	public static final String DSIG = XMLSignature.XMLNS;
	static final String SL_MANIFEST = "http://www.buergerkarte.at/specifications/Security-Layer/20020225#SignatureManifest";

	protected File trustProfiles_;

	public MoaSP(File trustProfiles) {
		trustProfiles_ = trustProfiles;
	}

	protected Element answer(Element req, Document res) throws Exception {
		File profile = new File(trustProfiles_, text(req, "TrustProfileID"));
		if (!profile.isDirectory())
			throw new Exception("Unknown TrustProfileID: " + text(req, "TrustProfileID"));
		String dateTime = text(req, "DateTime");
		Date date = dateTime == null ? new Date() : DateTimeUtil.parseXMLDateTimeString(dateTime);
		if ("VerifyPDFSignatureRequest".equals(req.getLocalName()))
			return answerPDF(req, res, profile, dateTime == null ? null : date);
		if ("VerifyCMSSignatureRequest".equals(req.getLocalName()))
			return answerCMS(req, res, profile, date);
		if ("VerifyASICSignatureRequest".equals(req.getLocalName()))
			return answerASIC(req, res, profile);
		Element info = firstChild(req, "VerifySignatureInfo");
		Document doc = content(firstChild(info, "VerifySignatureEnvironment"));
		Element location = firstChild(info, "VerifySignatureLocation");
		Element sigElement = (Element) xpath(location).evaluate(location.getTextContent().trim(), doc, XPathConstants.NODE);
		if (sigElement == null)
			throw new Exception("No signature at " + location.getTextContent());
		Map<String, byte[]> supplied = new HashMap<String, byte[]>();
		for (Element profileElement : children(req, "SupplementProfile"))
			for (Element c : children(profileElement, "Content"))
				supplied.put(c.getAttribute("Reference"), bytes(c));
		NodeList all = doc.getElementsByTagNameNS("*", "*");
		for (int i = 0; i < all.getLength(); i++)
			if (((Element) all.item(i)).hasAttribute("Id"))
				((Element) all.item(i)).setIdAttribute("Id", true);
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		NodeList certNodes = sigElement.getElementsByTagNameNS(DSIG, "X509Certificate");
		for (int i = 0; i < certNodes.getLength(); i++)
			certs.add(certificate(Base64.getMimeDecoder().decode(certNodes.item(i).getTextContent())));
		if (certs.isEmpty())
			throw new Exception("The signature holds no signer certificate.");
		X509Certificate signer = certs.get(0);

		keepStylesheetNamespaces(sigElement);
		DOMValidateContext ctx = new DOMValidateContext(signer.getPublicKey(), sigElement);
		ctx.setURIDereferencer(new Supplied(supplied));
		ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		ctx.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
		XMLSignature sig = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);

		Element root = res.createElementNS(MOA, "moa:VerifyXMLSignatureResponse");
		signerInfo(root, signer);

		List<?> refs = sig.getSignedInfo().getReferences();
		List<Integer> unresolved = new ArrayList<Integer>(), failed = new ArrayList<Integer>();
		for (int i = 0; i < refs.size(); i++) {
			try {
				if (!((Reference) refs.get(i)).validate(ctx))
					failed.add(i + 1);
			} catch (XMLSignatureException e) {
				unresolved.add(i + 1);
			}
		}
		if (req.getElementsByTagNameNS(MOA, "ReturnHashInputData").getLength() > 0)
			for (int i = 0; i < refs.size(); i++) {
				Reference r = (Reference) refs.get(i);
				if (r.getDigestInputStream() == null)
					continue;
				Element hid = add(root, MOA, "moa:HashInputData", null);
				hid.setAttribute("PartOf", "SignedInfo");
				hid.setAttribute("ReferringSigReference", String.valueOf(i + 1));
				add(hid, MOA, "moa:Base64Content", Base64.getEncoder().encodeToString(read(r.getDigestInputStream())));
			}
		int code = !unresolved.isEmpty() ? 3 : !failed.isEmpty() ? 2 : sig.getSignatureValue().validate(ctx) ? 0 : 1;
		unresolved.addAll(failed);
		Collections.sort(unresolved);
		check(root, "moa:SignatureCheck", code, null, unresolved);
		boolean slManifest = false;
		for (Object r : refs)
			slManifest |= SL_MANIFEST.equals(((Reference) r).getType());
		if (code == 0 && !slManifest) // a valid signature without signature manifest: none needed
			check(root, "moa:SignatureManifestCheck", 0, null, Collections.<Integer>emptyList());
		for (int i = 0; i < refs.size(); i++) {
			Reference r = (Reference) refs.get(i);
			if (!Manifest.TYPE.equals(r.getType()) && !SL_MANIFEST.equals(r.getType()))
				continue;
			List<Integer> failedInManifest = new ArrayList<Integer>();
			Manifest m = manifest(sig, r.getURI());
			for (int j = 0; m != null && j < m.getReferences().size(); j++) {
				try {
					if (!((Reference) m.getReferences().get(j)).validate(ctx))
						failedInManifest.add(j + 1);
				} catch (XMLSignatureException e) {
					failedInManifest.add(j + 1);
				}
			}
			check(root, SL_MANIFEST.equals(r.getType()) ? "moa:SignatureManifestCheck" : "moa:XMLDSIGManifestCheck",
					m == null ? 2 : failedInManifest.isEmpty() ? 0 : 1, i + 1, failedInManifest);
		}
		check(root, "moa:CertificateCheck", certificateCheck(signer, certs, profile, date), null, Collections.<Integer>emptyList());
		return root;
	}

	/** A VerifyCMSSignatureResponse: signer data and check codes of each of the Signatories (default 1). */
	static Element answerCMS(Element req, Document res, File profile, Date date) throws Exception {
		byte[] signature = Base64.getMimeDecoder().decode(text(req, "CMSSignature"));
		Element data = firstChild(req, "DataObject");
		CMSSignedData cms = data == null ? new CMSSignedData(signature)
				: new CMSSignedData(new CMSProcessableByteArray(bytes(firstChild(data, "Content"))), signature);
		List<SignerInformation> signers = new ArrayList<SignerInformation>(cms.getSignerInfos().getSigners());
		Element root = res.createElementNS(MOA, "moa:VerifyCMSSignatureResponse");
		for (String s : (req.hasAttribute("Signatories") ? req.getAttribute("Signatories") : "1").trim().split("\\s+"))
			signatory(root, cms, signers.get(Integer.parseInt(s) - 1), s, profile, date);
		return root;
	}

	/**
	 * A VerifyASICSignatureResponse: each signature of the ASiC container, a CMS signature (META-INF/*signature*.p7s)
	 * or each XMLDSig signature of META-INF/*signatures*.xml, verified at its signing time as VerifyCMSSignatureRequest
	 * and VerifyXMLSignatureRequest verify it, as moa:CMSSignatureResult or moa:XMLSignatureResult with its
	 * moa:SigningTime and the files it signs (moa:SignedFile, as its references name them). A CMS signature signs the
	 * META-INF/ASiCManifest*.xml whose SigReference names it (ASiC-E; a data object whose digest differs makes the
	 * signature check code 1), else the one data object of the container (ASiC-S). ASICExtension "asics" asks for an
	 * ASiC-S container: one data object and META-INF/signature.p7s or signatures.xml.
	 */
	Element answerASIC(Element req, Document res, File profile) throws Exception {
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text(req, "ASICSignature"))));
		for (ZipEntry e; (e = zip.getNextEntry()) != null;)
			if (!e.isDirectory())
				files.put(e.getName(), read(zip));
		List<String> data = new ArrayList<String>();
		for (String name : files.keySet())
			if (!name.startsWith("META-INF/") && !"mimetype".equals(name))
				data.add(name);
		if ("asics".equals(text(req, "ASICExtension")) && (data.size() != 1
				|| !files.containsKey("META-INF/signature.p7s") && !files.containsKey("META-INF/signatures.xml")))
			throw new Exception("Not an ASiC-S container: one data object and META-INF/signature.p7s or signatures.xml expected.");
		Element root = res.createElementNS(MOA, "moa:VerifyASICSignatureResponse");
		declare(root, "moa", MOA);
		declare(root, "dsig", DSIG);
		for (String name : files.keySet()) {
			if (!name.startsWith("META-INF/") || !name.contains("signature"))
				continue;
			if (name.endsWith(".p7s"))
				root.appendChild(asicCMS(res, name, files, data, profile));
			NodeList sigs = name.endsWith(".xml") ? parse(files.get(name)).getElementsByTagNameNS(DSIG, "Signature") : null;
			for (int i = 0; sigs != null && i < sigs.getLength(); i++)
				root.appendChild(asicXML(req, res, name, (Element) sigs.item(i), i + 1, files));
		}
		return root;
	}

	/** The moa:CMSSignatureResult of the CMS signature file name of an ASiC container. */
	static Element asicCMS(Document res, String name, Map<String, byte[]> files, List<String> data, File profile) throws Exception {
		byte[] signed = null;
		List<String> signedFiles = new ArrayList<String>(data);
		boolean digestsMatch = true;
		for (String manifestName : files.keySet()) {
			if (!manifestName.startsWith("META-INF/ASiCManifest"))
				continue;
			Document manifest = parse(files.get(manifestName));
			Element sigReference = (Element) manifest.getElementsByTagNameNS("*", "SigReference").item(0);
			if (sigReference == null || !name.equals(sigReference.getAttribute("URI")))
				continue;
			signed = files.get(manifestName);
			signedFiles.clear();
			NodeList refs = manifest.getElementsByTagNameNS("*", "DataObjectReference");
			for (int i = 0; i < refs.getLength(); i++) {
				Element ref = (Element) refs.item(i);
				signedFiles.add(ref.getAttribute("URI"));
				byte[] content = files.get(URLDecoder.decode(ref.getAttribute("URI"), "UTF-8"));
				String alg = ((Element) ref.getElementsByTagNameNS(DSIG, "DigestMethod").item(0)).getAttribute("Algorithm");
				digestsMatch &= content != null && Arrays.equals(Base64.getMimeDecoder().decode(text(ref, "DigestValue")),
						MessageDigest.getInstance(alg.substring(alg.indexOf('#') + 1).toUpperCase().replace("SHA", "SHA-")).digest(content));
			}
		}
		if (signed == null && data.size() != 1)
			throw new Exception("No ASiCManifest names " + name + ".");
		Element cmsReq = res.createElementNS(MOA, "moa:VerifyCMSSignatureRequest");
		add(cmsReq, MOA, "moa:CMSSignature", Base64.getEncoder().encodeToString(files.get(name)));
		add(add(add(cmsReq, MOA, "moa:DataObject", null), MOA, "moa:Content", null), MOA, "moa:Base64Content",
				Base64.getEncoder().encodeToString(signed != null ? signed : files.get(data.get(0))));
		Date signingTime = new SignedData(new ByteArrayInputStream(files.get(name))).getSignerInfos()[0].getSigningTime();
		Element result = answerCMS(cmsReq, res, profile, signingTime != null ? signingTime : new Date());
		Element code = firstChild(firstChild(result, "SignatureCheck"), "Code");
		if (!digestsMatch && "0".equals(code.getTextContent()))
			code.setTextContent("1");
		return asicResult(result, "moa:CMSSignatureResult",
				signingTime == null ? null : DateTimeUtil.formatXMLDateTimeString(signingTime), signedFiles);
	}

	/**
	 * The moa:XMLSignatureResult of the index-th XMLDSig signature sig of the file name of an ASiC container, the
	 * container's files supplied to its references.
	 */
	Element asicXML(Element req, Document res, String name, Element sig, int index, Map<String, byte[]> files) throws Exception {
		Element xmlReq = res.createElementNS(MOA, "moa:VerifyXMLSignatureRequest");
		NodeList time = sig.getElementsByTagNameNS("*", "SigningTime");
		String signingTime = time.getLength() == 0 ? null : time.item(0).getTextContent().trim();
		if (signingTime != null)
			add(xmlReq, MOA, "moa:DateTime", signingTime);
		Element info = add(xmlReq, MOA, "moa:VerifySignatureInfo", null);
		add(add(info, MOA, "moa:VerifySignatureEnvironment", null), MOA, "moa:Base64Content",
				Base64.getEncoder().encodeToString(files.get(name)));
		add(info, MOA, "moa:VerifySignatureLocation", "(//*[local-name()='Signature' and namespace-uri()='" + DSIG + "'])[" + index + "]");
		Element supplement = add(xmlReq, MOA, "moa:SupplementProfile", null);
		List<String> signedFiles = new ArrayList<String>();
		NodeList refs = sig.getElementsByTagNameNS(DSIG, "Reference");
		for (int i = 0; i < refs.getLength(); i++) {
			String uri = ((Element) refs.item(i)).getAttribute("URI");
			byte[] content = files.get(URLDecoder.decode(uri, "UTF-8"));
			if (content == null || uri.startsWith("META-INF/"))
				continue;
			signedFiles.add(uri);
			Element c = add(supplement, MOA, "moa:Content", null);
			c.setAttribute("Reference", uri);
			add(c, MOA, "moa:Base64Content", Base64.getEncoder().encodeToString(content));
		}
		add(xmlReq, MOA, "moa:TrustProfileID", text(req, "TrustProfileID"));
		return asicResult(answer(xmlReq, res), "moa:XMLSignatureResult", signingTime, signedFiles);
	}

	/** The result renamed, with its moa:SigningTime and moa:SignedFile elements. */
	static Element asicResult(Element result, String qname, String signingTime, List<String> signedFiles) {
		Element renamed = (Element) result.getOwnerDocument().renameNode(result, MOA, qname);
		if (signingTime != null)
			add(renamed, MOA, "moa:SigningTime", signingTime);
		for (String file : signedFiles)
			add(renamed, MOA, "moa:SignedFile", file);
		return renamed;
	}

	/** Declares the namespaces on root and adds the moa:SignerInfo of the signer certificate. */
	static void signerInfo(Element root, X509Certificate signer) throws Exception {
		declare(root, "moa", MOA);
		declare(root, "dsig", DSIG);
		Element x509 = add(add(root, MOA, "moa:SignerInfo", null), DSIG, "dsig:X509Data", null);
		add(x509, DSIG, "dsig:X509SubjectName", signer.getSubjectX500Principal().getName(X500Principal.RFC2253));
		Element issuerSerial = add(x509, DSIG, "dsig:X509IssuerSerial", null);
		add(issuerSerial, DSIG, "dsig:X509IssuerName", signer.getIssuerX500Principal().getName(X500Principal.RFC2253));
		add(issuerSerial, DSIG, "dsig:X509SerialNumber", signer.getSerialNumber().toString());
		add(x509, DSIG, "dsig:X509Certificate", Base64.getEncoder().encodeToString(signer.getEncoded()));
		Set<String> qc = qcStatements(signer);
		if (qc.contains("0.4.0.1862.1.1"))
			add(x509, MOA, "moa:QualifiedCertificate", null).setAttribute("Source", "Certificate");
		if (signer.getExtensionValue("1.2.40.0.10.1.1.1") != null)
			add(x509, MOA, "moa:PublicAuthority", null);
		if (qc.contains("0.4.0.1862.1.4"))
			add(x509, MOA, "moa:SecureSignatureCreationDevice", null).setAttribute("Source", "Certificate");
		for (Rdn rdn : new LdapName(signer.getIssuerX500Principal().getName(X500Principal.RFC2253)).getRdns())
			if ("C".equalsIgnoreCase(rdn.getType()))
				add(x509, MOA, "moa:IssuerCountryCode", rdn.getValue().toString());
	}

	/**
	 * Adds the signer data and check codes of signatory number n of the CMS signature to parent: signature check
	 * code 1 also if the digest of the content differs from the signed one (the codes of a CMS signature are 0 and 1).
	 */
	static void signatory(Element parent, CMSSignedData cms, SignerInformation si, String n, File profile, Date date)
			throws Exception {
		X509Certificate signer = null;
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		for (X509CertificateHolder h : cms.getCertificates().getMatches(null))
			if (si.getSID().match(h))
				certs.add(0, signer = certificate(h.getEncoded()));
			else
				certs.add(certificate(h.getEncoded()));
		if (signer == null)
			throw new Exception("The signature holds no certificate of signatory " + n + ".");
		int code;
		try {
			// unsigned attributes (such as a signing time put there) do not change what is signed
			si = SignerInformation.replaceUnsignedAttributes(si, null);
			code = si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer.getPublicKey())) ? 0 : 1;
		} catch (CMSSignerDigestMismatchException e) {
			code = 1;
		}
		signerChecks(parent, signer, code, certs, profile, date);
	}

	/** Adds the moa:SignerInfo, the moa:SignatureCheck with code and the moa:CertificateCheck of signer to parent. */
	static void signerChecks(Element parent, X509Certificate signer, int code, List<X509Certificate> certs, File profile,
			Date date) throws Exception {
		signerInfo(parent, signer);
		check(parent, "moa:SignatureCheck", code, null, Collections.<Integer>emptyList());
		check(parent, "moa:CertificateCheck", certificateCheck(signer, certs, profile, date), null, Collections.<Integer>emptyList());
	}

	/**
	 * A VerifyPDFSignatureResponse: a moa:SignatureResult for each signature field, in the order of their byte
	 * ranges. A CMS signature (PAdES, adbe.pkcs7.*) is verified over its byte ranges at the request's DateTime, else
	 * at its claimed signing time (/M); a PKCS#1 one (adbe.x509.rsa_sha1) is not checked here (signature check 2,
	 * extended certificate check 3/25), only its certificate (/Cert). With moa:ExtendedValidation the PAdES form
	 * check: "B-B" passed by ETSI.CAdES.detached signatures whose signed attributes name the signing certificate.
	 */
	static Element answerPDF(Element req, Document res, File profile, Date date) throws Exception {
		byte[] pdf = Base64.getMimeDecoder().decode(text(req, "PDFSignature"));
		Element root = res.createElementNS(MOA, "moa:VerifyPDFSignatureResponse");
		declare(root, "moa", MOA);
		try (PDDocument doc = PDDocument.load(pdf)) {
			List<PDSignature> sigs = new ArrayList<PDSignature>(doc.getSignatureDictionaries());
			sigs.sort(Comparator.comparingInt(sig -> sig.getByteRange()[2] + sig.getByteRange()[3]));
			for (PDSignature sig : sigs) {
				Element result = add(root, MOA, "moa:SignatureResult", null);
				Date signed = sig.getSignDate() == null ? null : sig.getSignDate().getTime();
				Date at = date != null ? date : signed != null ? signed : new Date();
				String algorithm;
				if ("adbe.x509.rsa_sha1".equals(sig.getSubFilter())) {
					X509Certificate signer = certificate(((COSString) sig.getCOSObject().getDictionaryObject("Cert")).getBytes());
					signerChecks(result, signer, 2, Collections.singletonList(signer), profile, at);
					Element extended = add(result, MOA, "moa:ExtendedCertificateCheck", null);
					add(extended, MOA, "moa:Major", "3");
					add(extended, MOA, "moa:Minor", "25");
					algorithm = "SHA1WITHRSA";
				} else {
					CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(sig.getSignedContent(pdf)), sig.getContents(pdf));
					SignerInformation si = cms.getSignerInfos().getSigners().iterator().next();
					signatory(result, cms, si, "1", profile, at);
					algorithm = new DefaultCMSSignatureAlgorithmNameGenerator().getSignatureName(si.getDigestAlgorithmID(),
							new AlgorithmIdentifier(new ASN1ObjectIdentifier(si.getEncryptionAlgOID())));
					if (req.getElementsByTagNameNS(MOA, "ExtendedValidation").getLength() > 0) {
						boolean bb = "ETSI.CAdES.detached".equals(sig.getSubFilter()) && si.getSignedAttributes() != null
								&& (si.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2) != null
										|| si.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificate) != null);
						Element form = add(result, MOA, "moa:FormCheckResult", null);
						add(form, MOA, "moa:Name", "B-B");
						add(form, MOA, "moa:Code", bb ? "0" : "1");
					}
				}
				if (signed != null)
					add(result, MOA, "moa:SigningTime", DateTimeUtil.formatXMLDateTimeString(signed));
				int[] range = sig.getByteRange();
				add(result, MOA, "moa:ByteRange", range[0] + "," + range[1] + "," + range[2] + "," + range[3]);
				add(result, MOA, "moa:CoversFullPDF", String.valueOf(range[2] + range[3] == pdf.length));
				add(result, MOA, "moa:SignatureAlgorithm", algorithm);
			}
		}
		return root;
	}

	static void check(Element root, String name, int code, Integer sigReference, List<Integer> failed) {
		Element check = add(root, MOA, name, null);
		add(check, MOA, "moa:Code", String.valueOf(code));
		if (failed.isEmpty())
			return;
		Element info = add(check, MOA, "moa:Info", null);
		if (sigReference != null)
			add(info, MOA, "moa:ReferringSigReference", sigReference.toString());
		for (Integer f : failed)
			add(info, MOA, "moa:FailedReference", f.toString());
	}

	static Manifest manifest(XMLSignature sig, String uri) {
		for (Object o : sig.getObjects())
			for (Object c : ((XMLObject) o).getContent())
				if (c instanceof Manifest && uri != null && uri.equals("#" + ((Manifest) c).getId()))
					return (Manifest) c;
		return null;
	}

	static int certificateCheck(X509Certificate signer, List<X509Certificate> certs, File profile, Date date) throws Exception {
		Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
		File[] files = profile.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			try {
				X509Certificate c = certificate(java.nio.file.Files.readAllBytes(files[i].toPath()));
				if (c.equals(signer))
					return valid(signer, date) ? 0 : 2;
				anchors.add(new TrustAnchor(c, null));
			} catch (Exception e) {
				// not a certificate: not part of the trust profile
			}
		}
		if (anchors.isEmpty())
			return 1;
		// the path from the signer up, by issuer, the other certificates only candidates
		List<X509Certificate> path = new ArrayList<X509Certificate>(Collections.singletonList(signer));
		for (int i = 0; i < path.size(); i++)
			for (X509Certificate c : certs)
				if (!path.contains(c) && c.getSubjectX500Principal().equals(path.get(i).getIssuerX500Principal())) {
					path.add(c);
					break;
				}
		PKIXParameters params = new PKIXParameters(anchors);
		params.setRevocationEnabled(false);
		params.setDate(date);
		try {
			CertPathValidator.getInstance("PKIX").validate(
					CertificateFactory.getInstance("X.509").generateCertPath(path), params);
			return 0;
		} catch (Exception e) {
			for (TrustAnchor a : anchors)
				for (X509Certificate c : path)
					if (a.getTrustedCert().getSubjectX500Principal().equals(c.getIssuerX500Principal()))
						return 2;
			return 1;
		}
	}

	static boolean valid(X509Certificate c, Date date) {
		try {
			c.checkValidity(date);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static Set<String> qcStatements(X509Certificate c) {
		Set<String> ids = new HashSet<String>();
		byte[] ext = c.getExtensionValue("1.3.6.1.5.5.7.1.3");
		if (ext != null)
			try {
				for (Object o : ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets())))
					ids.add(QCStatement.getInstance(o).getStatementId().getId());
			} catch (Exception e) {
				// unreadable statements: none
			}
		return ids;
	}

	static X509Certificate certificate(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/** The document of XMLContent, Base64Content or LocRefContent in e. */
	static Document content(Element e) throws Exception {
		Element xml = firstChild(e, "XMLContent");
		return xml != null ? standalone(firstChild(xml, null)) : parse(bytes(e));
	}

	/** The bytes of the XMLContent, Base64Content or LocRefContent in e. */
	static byte[] bytes(Element e) throws Exception {
		Element xml = firstChild(e, "XMLContent");
		if (xml != null)
			return serialize(standalone(firstChild(xml, null)));
		String b64 = text(e, "Base64Content");
		if (b64 != null)
			return Base64.getMimeDecoder().decode(b64);
		String loc = text(e, "LocRefContent");
		if (loc == null)
			throw new Exception("No content in " + e.getLocalName());
		return read(new URL(loc).openStream());
	}

	/** An XPath whose prefixes resolve as in the scope of e. */
	static XPath xpath(final Element e) {
		XPath xp = XPathFactory.newInstance().newXPath();
		xp.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				return e.lookupNamespaceURI(prefix);
			}

			public String getPrefix(String uri) {
				return e.lookupPrefix(uri);
			}

			public java.util.Iterator<String> getPrefixes(String uri) {
				return Collections.singletonList(e.lookupPrefix(uri)).iterator();
			}
		});
		return xp;
	}

	/** Dereferences supplied references by their URI, same-document ones as usual; nothing else. */
	static class Supplied implements URIDereferencer {
		final Map<String, byte[]> data_;

		Supplied(Map<String, byte[]> data) {
			data_ = data;
		}

		public Data dereference(URIReference ref, XMLCryptoContext ctx) throws URIReferenceException {
			String uri = ref.getURI();
			if (uri != null && data_.containsKey(uri))
				return new OctetStreamData(new ByteArrayInputStream(data_.get(uri)), uri, null);
			if (uri == null || uri.length() == 0 || uri.startsWith("#"))
				return XMLSignatureFactory.getInstance("DOM").getURIDereferencer().dereference(ref, ctx);
			throw new URIReferenceException("Reference not supplied: " + uri);
		}
	}
}
