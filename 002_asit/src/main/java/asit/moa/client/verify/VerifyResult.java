package asit.moa.client.verify;

import asit.moa.client.util.XAdESFormCheckResult;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * this interface defines the available operations on the result of a
 * Floating content VerifySignatureClient operation. 
 */
public interface VerifyResult {
	
	/**
	 * Returns the name of the subject that was found in the first signature.
	 * @return	the subject name.
	 */
	Name getSubjectName();
	
	/**
	 * Returns the serial number of the certificate that was found in the 
	 * first signature.
	 * @return	the certificate serial number.
	 */
	BigInteger getSubjectSerial();
	
	
	/**
	 * Returns the name of the issuer that was found in the first signature.
	 * @return	the issuer name.
	 */
	Name getIssuerName();
	
	/**
	 * Returns the serial number of the certificate that was found in the 
	 * first signature.
	 * @return	the certificate serial number.
	 */
	BigInteger getIssuerSerial();
	
	/**
	 * Returns the certificate that was found in the first signature.
	 *
	 * @return	the certificate, or <code>null</code>, if the result did not
	 * contain a certificate (e.g. if certificate check failed).
	 */
	X509Certificate getCertificate();
	
	/**
	 * Indicates if the certificate that was found in the first signature
	 * is qualified.
	 * @return	true, if the certificate is qualified; otherwise false.
	 */
	boolean isQualifiedCertificate();
	
	/**
	 * Indicates if the certificate that was found in the first signature
	 * is valid for public authorites only.
	 * @return	true, if certificate is authority publicAuthorityCode;
	 *         	otherwise false.
	 */
	boolean isPublicAuthority();
	
	/**
	 * Returns the authority publicAuthorityCode for the certificate that was found
	 * in first signature.
	 * @return	the authority publicAuthorityCode
	 */
	String getPublicAuthorityCode();
	
	/**
	 * Returns the result of signature check.
	 * 
	 * The method returns one of the following codes:
	 * <pre>
	 * 0 OK
	 * 1 Signature check failed
	 * 2 Calculated Digest differs from given DigestValue
	 * 3 Invalid Reference found
	 * </pre>
	 * 	
	 * If signature checks ok, one can safely assume that a valid signature
	 * has been found over the given input data. 
	 * 
	 * On the other hand, if signature checking failed, the returned code
	 * indicates if a digest has been calculated but did not match the
	 * DigestValue found in the XML signature, or if a SignedReference has
	 * been found, that probably points to a file that is manipulated.
	 * @return
	 * 	the signature check result
	 */
	int getSignatureCheckCode();
	
	/**
	 * Returns an array of indices of failed reference checks in the 
	 * signature.
	 * <p>
	 * Indices start at zero (0).
	 * 
	 * @return	the array of failed references.
	 */
	int[] getFailedReferences();

	/**
	 * Returns an array of indices of failed reference checks in the
	 * signature.
	 * <p>
	 * Indices start at zero (0).
	 * 
	 * @return	the array of failed references.
	 */
	int[] getFailedSignatureReferences();

	/**
	 * Returns the result of manifest check.
	 * 
	 * The method returns one of the following codes:
	 * <pre>
	 * 0 OK
	 * 1 Signature check failed
	 * 2 Calculated Digest differs from given DigestValue
	 * 3 Invalid URI found
	 * 4 Element Base64Data expected to be null. No manifest check made.
	 * 5 IOException occured.
	 * </pre>
	 * 	
	 * @return
	 * 	the manifest check result
	 */
	int getManifestCheckCode();

	/**
	 * Returns the result of XMLDSIG manifest check.
	 *
	 * The method returns one of the following codes:
	 * <pre>
	 * 0 OK
	 * 1 Crypto algorithm not supported
	 * 2 Algorithm not supported
	 * 3 Problem in Signature from XMLSignature can not be initialized
	 * 4 KeyInfo can not be resolved.
	 * 5 Digest value failed
	 * 6 Signature values failed
	 * 7 Can not resolve URI.
	 * </pre>
	 *
	 * @return
	 * 	the manifest check result
	 */
	int getXmldsigManifestCheckCode();

	/**
	 * Returns an array of indices of failed reference checks in the
	 * manifest.
	 * <p>
	 * Indices start at zero (0).
	 *
	 * @return	the array of failed references.
	 */
	int[] getFailedManifestReferences();

	/**
	 * Returns the result of certificate check.
	 * 
	 * The method returns one of the following codes:
	 * <pre>
	 * 0 OK
	 * 1 Check failed
	 * 	 </pre>
	 * 	
	 * @return
	 * 	the certificate check result
	 */
	int getCertificateCheckCode();
	/**
	 * Returns the VerifyXMLSignatureResponse as obtained after signature 
	 * floating content verification.
	 * 
	 * @return	the VerifyXMLSignatureResponse DOM element.
	 */
	Element getVerifyXMLSignatureResponse();

	/**
	 * Returns moment in time of signature verification.
	 * @return Timestamp of signature verification.
	 */
	Date getDateOfVerification();

	/**
	 * Returns an array of HashInputData found in first signature or in manifest
	 * if HashInputData was requested.
	 */
	HashInputData[] getHashInputData();

	/**
	 * Returns value of SecureSignatureCreationDevice found in first signature or in manifest.
	 */
	String getSecureSignatureCreationDevice();

	/**
	 * Returns IssuerCountryCode found in first signature or in manifest.
	 */
	String getIssuerCountryCode();

	/**
	 * Returns a XAdES Form Check Result as obtained after signature 
	 * verification.
	 * 
	 * @return	the XAdESFormCheckResult value.
	 * 
	 */
	XAdESFormCheckResult getFormCheckResult();
	
	/**
	 * Returns the TSL manifest TSLIssuer Country Code 
	 */
	String getTSLIssuerCountryCode();
	
	/**
	 * Returns the TSL manifest Service Type status
	 */
	String getServiceTypeStatus();
	
	/**
	 * Returns the TSL manifest Service Type identifier
	 */
	String getServiceTypeIdentifier();
	
	/**
	 * Returns the qualified source information from manifest
	 */
	String getQualifiedSource();

	/**
	 * Returns the Qualifiers information from manifest
	 */
	List<String> getQualifiers();
	
	
	/**
	 * Returns the additional service information from manifest
	 */
	List<String> getAdditionalServiceInformation();
}
