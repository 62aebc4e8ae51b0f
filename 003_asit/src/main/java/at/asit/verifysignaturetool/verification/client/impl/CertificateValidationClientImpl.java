/*
 * Validates an X.509 certificate by placing it into an XML signature template read once from the
 * classpath, then having MOAUtil verify the signature found in the filled document at the current
 * time. The static initializer loads the template text, and the constructor registers the dsig
 * prefix used by the signature XPath. verify substitutes the placeholders with the certificate's
 * base64 encoding, a signature algorithm URI chosen from the key algorithm, the escaped issuer
 * name, the serial number and the base64 SHA-256 fingerprint. It then parses the result and stores
 * the single outcome as an X509-typed result.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import asit.moa.client.verify.VerifyResult;

import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.profile.MOASPProfileImpl;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.VerificationType;
import at.asit.verifysignaturetool.verification.client.AbstractVerifyClient;
import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.moa.profile.MOASPProfile;
import at.iaik.commons.util.MOAUtil;
import at.iaik.commons.util.XMLUtil;

import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;

/**
 * X.509 Certificate Verification Client
 * 
 */
public class CertificateValidationClientImpl extends AbstractVerifyClient {
	
	/**
	 * Template text shared by all instances; if reading throws IOException the trace is printed
	 * and the field stays null, so verify then fails on replace inside its try and surfaces a
	 * VerificationException.
	 */
	private static String verifyTemplate;
	
	private static final String VERIFY_TEMPLATE_URI = "templates/CertificateVerification.xml";
	/**
	 * Each marker must match a placeholder in the template text exactly; String.replace
	 * substitutes every occurrence.
	 */
	private static final String VERIFY_TEMPLATE_REPLACE_MARKER = "REPLACE_WITH_BASE64_CERTIFICATE";
	private static final String VERIFY_TEMPLATE_SIGNATURE_ALGORITHM = "REPLACE_WITH_SIGNATURE_ALGORITHM";
	private static final String VERIFY_TEMPLATE_SERIALNUMBER_REPLACE_MARKER = "REPLACE_WITH_CERTIFICATE_SERIALNUMBER";
	private static final String VERIFY_TEMPLATE_ISSUERNAME_REPLACE_MARKER = "REPLACE_WITH_CERTIFICATE_ISSUERNAME";
	private static final String VERIFY_TEMPLATE_SHA256_DIGEST_REPLACE_MARKER = "REPLACE_WITH_CERTIFICATE_BASE64_SHA256";
	/**
	 * XPath locating the signature element by its Id attribute; the dsig prefix resolves through
	 * NS.
	 */
	private static final String VERIFY_TEMPLATE_SIGNATURE_LOCATION = "//dsig:Signature[@Id='Signature-df8578bf-1']";

	static {
		verifyTemplate = null;
		try {
			verifyTemplate = IOUtils.toString(CertificateValidationClientImpl.class.getClassLoader().getResourceAsStream(VERIFY_TEMPLATE_URI));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Per-instance namespace context; the constructor adds the dsig mapping the signature XPath
	 * needs.
	 */
	private NamespaceContextImpl NS = new NamespaceContextImpl();

	public CertificateValidationClientImpl() {
		super();
		NS.addNamespace("dsig", "http://www.w3.org/2000/09/xmldsig#");
	}

	/**
	 * Escapes characters with special meaning in XML text and attribute values.
	 */
	private static String escapeXml(String value) {
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// twice, e.g. "A&B <C>" becomes "A&amp;B &lt;C&gt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Synchronized, so one instance runs one verification at a time; userData is not read.
	 */
	@Override
	public synchronized VerificationRecord verify(Object candidate, Map<String, Object> userData) throws VerificationException {
		
		// Called outside the try, so its VerificationException reaches the caller unwrapped.
		X509Certificate cert = assertCandidateIsX509Certificate(candidate);
		Document templateDoc = null;
		
		try {
			// The certificate goes into the template as base64 of its DER encoding.
			String filledTemplate = verifyTemplate.replace(VERIFY_TEMPLATE_REPLACE_MARKER, Util.toBase64String(cert.getEncoded()));
			
			String alg = cert.getPublicKey().getAlgorithm();
			// Key algorithm names are upper-cased: RSA maps to rsa-sha1, DSA to dsa-sha1, and
			// ECDSA or any other name (e.g. "EC") to ecdsa-sha256.
			switch(alg.toUpperCase()){
				case "RSA":
					filledTemplate = filledTemplate.replace(
							VERIFY_TEMPLATE_SIGNATURE_ALGORITHM,
							"http://www.w3.org/2000/09/xmldsig#rsa-sha1");
					break;
				case "DSA":
					filledTemplate = filledTemplate.replace(
							VERIFY_TEMPLATE_SIGNATURE_ALGORITHM,
							"http://www.w3.org/2000/09/xmldsig#dsa-sha1");
					break;
				case "ECDSA":
					filledTemplate = filledTemplate.replace(
							VERIFY_TEMPLATE_SIGNATURE_ALGORITHM,
							"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
					break;
				default:
					// assume ECDSA
					filledTemplate = filledTemplate.replace(
							VERIFY_TEMPLATE_SIGNATURE_ALGORITHM,
							"http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
					break;
			}
			
			// The issuer DN may contain XML special characters, so it is escaped before insertion.
			filledTemplate = filledTemplate.replace(
					VERIFY_TEMPLATE_ISSUERNAME_REPLACE_MARKER,
					escapeXml(cert.getIssuerDN().getName()));
			// BigInteger.toString gives the serial number in decimal.
			filledTemplate = filledTemplate.replace(
					VERIFY_TEMPLATE_SERIALNUMBER_REPLACE_MARKER,
					cert.getSerialNumber().toString());
			filledTemplate = filledTemplate.replace(
					VERIFY_TEMPLATE_SHA256_DIGEST_REPLACE_MARKER,
					Util.toBase64String(cert.getFingerprint("SHA-256")));
			
			// Any failure in filling or parsing prints the trace and is wrapped in
			// VerificationException.
			templateDoc = XMLUtil.parseXML(filledTemplate.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			throw new VerificationException(e);
		}
		

		MOASPProfile moaProfile = new MOASPProfileImpl();
		
		VerificationRecord verificationRecord = new VerificationRecord();
		// Verification uses the current time, not any date taken from the certificate.
		Date dateForVerification = new Date();
		
		// The record holds exactly one result, typed X509.
		VerifyResult verifyResult = MOAUtil.verifySignatureByMOA(templateDoc, VERIFY_TEMPLATE_SIGNATURE_LOCATION, dateForVerification, false, NS, moaProfile, false);
		SignatureVerificationResult signatureVerificationResult = new SignatureVerificationResult(verifyResult);
		signatureVerificationResult.setTypeOfVerification(VerificationType.X509);
		verificationRecord.addSignatureVerificationResult(signatureVerificationResult);

		return verificationRecord;
	}

	/**
	 * The detached-data variant throws for every input.
	 */
	@Override
	public VerificationRecord verify(Object candidate, List<byte[]> detachedData, Map<String, Object> userData) throws VerificationException {
		throw new VerificationException("Detached signatures of this type are not supported yet");
	}
}
