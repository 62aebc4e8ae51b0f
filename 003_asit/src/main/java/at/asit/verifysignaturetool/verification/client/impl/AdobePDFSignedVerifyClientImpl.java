/*
 * Verifies the signatures of a signed PDF in two ways and merges the outcomes. verifyPAdES sends
 * the whole document to the MOA-SP PDF verification service and pairs each reported result with
 * the document's signature fields by position. verifyAdobePkcs1 rebuilds a CMS SignedData locally
 * for each adbe.x509.rsa_sha1 field and sends it to the MOA-SP CMS service. verify runs both and
 * holds back their errors until it knows whether either produced results. The constructor reads
 * the filter and subfilter lists from configuration, and isIgnored and isSupported consult them
 * later. It also installs a digest provider through a static setter that corrects signature
 * algorithm IDs given where a digest algorithm is expected.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import at.asit.verifysignaturetool.AdobePDFCorrectionException;
import at.asit.verifysignaturetool.DocumentNotSignedException;
import at.asit.verifysignaturetool.InternalErrorException;
import at.asit.verifysignaturetool.MalformedSignatureException;
import at.asit.verifysignaturetool.MessageOnlyException;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.config.JConfigMapper;
import at.asit.verifysignaturetool.helper.PDFSignatureHandlerConstraint;
import at.asit.verifysignaturetool.util.VerificationUtil;
import at.asit.verifysignaturetool.util.rawpdfreader.PDFVersion;
import at.asit.verifysignaturetool.util.rawpdfreader.RawPDFReader;
import at.asit.verifysignaturetool.verification.CertificateCheckCode;
import at.asit.verifysignaturetool.verification.GeneralAnnotation;
import at.asit.verifysignaturetool.verification.IncrementalUpdateAnnotation;
import at.asit.verifysignaturetool.verification.SignatureCheckCode;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.SigningTimeDiscrepancyAnnotation;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.VerificationType;
import at.asit.verifysignaturetool.verification.client.AbstractVerifyClient;
import at.iaik.commons.data.AnnotationEntry;
import at.iaik.commons.data.DataPackage;
import at.iaik.commons.delivery.Attachment;
import at.iaik.commons.ldap.LDAPClientFactory;
import at.iaik.commons.ldap.LDAPException;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClientException;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse;
import at.iaik.commons.moa.sp.multipart.pdf.PDFSignatureResult;
import at.iaik.commons.moa.sp.multipart.pdf.VerifyPDFSignatureClient;
import at.iaik.commons.moa.sp.multipart.pdf.VerifyPDFSignatureResponse;
import at.iaik.commons.util.CMSUtil;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;

import iaik.asn1.ASN1Object;
import iaik.asn1.DerCoder;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.cms.CMSRuntimeException;
import iaik.cms.IaikProvider;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SecurityProvider;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.cms.attributes.SigningTime;
import iaik.utils.ASN1InputStream;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

/**
 * Verification client for Adobe-style PDF signatures. Instances keep only configuration read at
 * construction; each verification call builds its own records, readers and service clients.
 */
public class AdobePDFSignedVerifyClientImpl extends AbstractVerifyClient {

	private static final Logger LOGGER = Logger.getLogger(AdobePDFSignedVerifyClientImpl.class);

	private static final String VPDF_SIGNATURE_FILTER_STR = "asign.ECDSA";
	private static final int VPDF_FIRST_SUPPORTED_VERSION = 112;

	/**
	 * Handler constraints consulted by isSupported whenever supportAllFilters is false.
	 */
	private PDFSignatureHandlerConstraint[] supportedFilters = null;
	private boolean supportAllFilters = false;
	/**
	 * Exact filter names, exact subfilter names and subfilter prefixes that make isIgnored skip a
	 * signature field; all three arrays are iterated without null checks, so configuration must
	 * supply arrays, possibly empty.
	 */
	private String[] ignoredFiltersStr = null;
	private String[] ignoredSubFiltersStr = null;
	private String[] ignoredSubFilterPrefixes = null;
	/**
	 * Subfilters that still count as supported when MOA reports UNKNOWN_TYPE with extended minor
	 * code 25 in verifyPAdES.
	 */
	private List<String> supportedSubFilters = null;
      /**
       * Maps combined signature algorithm IDs to their plain digest algorithm. The provider
       * installed in the constructor uses it, so a request for a digest of sha256WithRSAEncryption
       * is served with a SHA-256 MessageDigest. IDs not in the map are used unchanged.
       */
      private static final ImmutableMap<AlgorithmID, AlgorithmID> SIG_HASH_MAPPINGS = ImmutableMap
            .<AlgorithmID, AlgorithmID> builder()
            .put(AlgorithmID.dsaWithSHA, AlgorithmID.sha1)
            .put(AlgorithmID.dsa_With_SHA1, AlgorithmID.sha1)
            .put(AlgorithmID.dsaWithSHA224, AlgorithmID.sha224)
            .put(AlgorithmID.dsaWithSHA256, AlgorithmID.sha256)
            .put(AlgorithmID.ecdsa_plain_With_RIPEMD160, AlgorithmID.ripeMd160)
            .put(AlgorithmID.ecdsa_plain_With_SHA1, AlgorithmID.sha1)
            .put(AlgorithmID.ecdsa_plain_With_SHA224, AlgorithmID.sha224)
            .put(AlgorithmID.ecdsa_plain_With_SHA256, AlgorithmID.sha256)
            .put(AlgorithmID.ecdsa_plain_With_SHA384, AlgorithmID.sha384)
            .put(AlgorithmID.ecdsa_plain_With_SHA512, AlgorithmID.sha512)
            .put(AlgorithmID.ecdsa_With_SHA1, AlgorithmID.sha)
            .put(AlgorithmID.ecdsa_With_SHA224, AlgorithmID.sha224)
            .put(AlgorithmID.ecdsa_With_SHA256, AlgorithmID.sha256)
            .put(AlgorithmID.ecdsa_With_SHA384, AlgorithmID.sha384)
            .put(AlgorithmID.ecdsa_With_SHA512, AlgorithmID.sha512)
            .put(AlgorithmID.md2WithRSAEncryption, AlgorithmID.md2)
            .put(AlgorithmID.md4WithRSAEncryption, AlgorithmID.md4)
            .put(AlgorithmID.md5WithRSAEncryption, AlgorithmID.md5)
            .put(AlgorithmID.rsaSignatureWithRipemd128, AlgorithmID.ripeMd128)
            .put(AlgorithmID.rsaSignatureWithRipemd160, AlgorithmID.ripeMd160)
            .put(AlgorithmID.sha1WithRSAEncryption, AlgorithmID.sha1)
            .put(AlgorithmID.sha224WithRSAEncryption, AlgorithmID.sha224)
            .put(AlgorithmID.sha256WithRSAEncryption, AlgorithmID.sha256)
            .put(AlgorithmID.sha384WithRSAEncryption, AlgorithmID.sha384)
            .put(AlgorithmID.sha512WithRSAEncryption, AlgorithmID.sha512)
            .put(AlgorithmID.sigS_ISO9796_2rndWithripemd160,
                  AlgorithmID.ripeMd160)
            .put(AlgorithmID.sigS_ISO9796_2rndWithsha1, AlgorithmID.sha1)
            .put(AlgorithmID.sigS_ISO9796_2Withripemd160, AlgorithmID.ripeMd160)
            .put(AlgorithmID.sigS_ISO9796_2Withsha1, AlgorithmID.sha1)
            .put(AlgorithmID.sha1WithRSAEncryption_, AlgorithmID.sha1).build();



	/**
	 * On a new object every field is still null, so both configuration blocks run and the digest
	 * provider is installed on each construction.
	 */
	public AdobePDFSignedVerifyClientImpl() {

		// register supported filters
		if (this.supportedFilters == null) {
			LOGGER.debug("Registering supported Adobe CMS filters.");

			// read configuration and assign values while locking
			synchronized (this) {
				// The configuration reads and assignments are done while holding this object's
				// monitor.
				this.supportedFilters = Configuration.getAdobeSupportedFiltersStr();
				this.supportAllFilters = Configuration.getAdobeSupportAllFilters();
			}

			if (LOGGER.isDebugEnabled()) {
				// The name list is only built when debug logging is on; the loop needs a non-null
				// array from configuration, or it throws NullPointerException.
				List<String> supportedNames = new ArrayList<String>(this.supportedFilters.length);
				for (PDFSignatureHandlerConstraint supportedFilter : this.supportedFilters) {
					supportedNames.add(supportedFilter.getFilterNameStr());
				}
				LOGGER.debug("Supported: " + Joiner.on(", ").join(supportedNames));
			}

			// Read here and consulted only by verifyPAdES.
			this.supportedSubFilters = JConfigMapper.getAdobeSupportedSubFilters();
			LOGGER.error("Filters: " + this.supportedSubFilters);
		}

		// declare filters to be ignored
		if (this.ignoredFiltersStr == null) {
			LOGGER.debug("Registering Adobe CMS filters to ignore for CMS validation.");

			// read configuration and assign values while locking
			synchronized (this) {
				// MiscUtil.isNotEmpty below guards only the log output; isIgnored iterates these
				// arrays directly.
				this.ignoredFiltersStr = Configuration.getAdobeIgnoredFilters();
				this.ignoredSubFiltersStr = Configuration.getAdobeIgnoredSubFilters();
				this.ignoredSubFilterPrefixes = Configuration.getAdobeIgnoredSubFilterPrefixes();
			}

			if (LOGGER.isDebugEnabled()) {
				if (MiscUtil.isNotEmpty(this.ignoredFiltersStr)) {
					LOGGER.debug("Ignored filters for signature detection are: " + Joiner.on(", ").join(this.ignoredFiltersStr));
				}
				if (MiscUtil.isNotEmpty(this.ignoredSubFiltersStr)) {
					LOGGER.debug("Ignored subfilters for signature detection are: " + Joiner.on(", ").join(this.ignoredSubFiltersStr));
				}
				if (MiscUtil.isNotEmpty(this.ignoredSubFilterPrefixes)) {
					LOGGER.debug("Ignored subfilter prefixes for signature detection are: " + Joiner.on(", ").join(this.ignoredSubFilterPrefixes));
				}
			}


			// correct claimed CMS message digest algorithm in signedAttributes
			SecurityProvider.setSecurityProvider(new IaikProvider() {
				// Looks up the requested ID in SIG_HASH_MAPPINGS first, so CMS structures that
				// name a signature algorithm such as ecdsa_With_SHA256 as their digest algorithm
				// still get a working sha256 digest instead of failing the lookup.
				@Override
				public MessageDigest getMessageDigest(AlgorithmID algorithm) throws NoSuchAlgorithmException {
					// check if algorithm needs to be corrected
					AlgorithmID correctedAlgorithmID = SIG_HASH_MAPPINGS.get(algorithm);
					if (correctedAlgorithmID != null) {
						LOGGER.debug("Substituting algorithm \"" + algorithm.getName() + "\" -> \"" + correctedAlgorithmID.getName() + "\".");
						algorithm = correctedAlgorithmID;
					}
					// get instance from original method
					if (this.providerName_ != null) {
						try {
							return algorithm.getMessageDigestInstance(this.providerName_);
						} catch (Exception e) {}
					}
					return algorithm.getMessageDigestInstance();
				}
			});
		}
	}

	/**
	 *
	 * @param pdf Byte array of the signed PDF
	 * @param byteRangeString Byte ranges of signed data given as a comma separated string
	 * @return Only the signed part of the document, with the gaps between the byte ranges filled with zeros
	 * @throws IOException
	 * @throws SignatureException
	 */
	private byte[] extractSignedContentWithoutSig(byte[] pdf, String byteRangeString) throws IOException, SignatureException {
		// convert byterange string to cosarray and forward to called method
		COSDictionary signDict = new COSDictionary();
		// The string form comes from MOA's reported byte range. For example "0,100,200,50" becomes
		// the array [0, 100, 200, 50]. Each part is parsed with Integer.valueOf, so blanks or
		// non-numeric parts throw NumberFormatException.
		COSArray byteRange = new COSArray();
		String[] ranges = byteRangeString.split(",");
		for (String s : ranges) {
			byteRange.add(COSInteger.get(Integer.valueOf(s)));
		}
		// Stored under the ByteRange key so that the dictionary overload can read it through
		// COSName.BYTERANGE.
		signDict.setItem(COSName.getPDFName("ByteRange"), byteRange);
		return this.extractSignedContentWithoutSig(pdf, signDict);
	}

	/**
	 *
	 * @param pdf Byte array of the signed PDF
	 * @param signDict "Signature Dictionary" holding the byte range entry
	 * @return Only the signed part of the document, with the gaps between the byte ranges filled with zeros
	 * @throws IOException
	 * @throws SignatureException
	 */
	private byte[] extractSignedContentWithoutSig(byte[] pdf, COSDictionary signDict) throws IOException, SignatureException {
		LOGGER.debug("Extracting signed data.");
		// The entry must be an array of start/length pairs; a missing entry leads to a
		// NullPointerException on the size call below.
		COSArray byteRange = (COSArray) signDict.getDictionaryObject(COSName.BYTERANGE);
		LOGGER.debug("# byte ranges found: " + byteRange.size() / 2);
		ByteArrayOutputStream out = new ByteArrayOutputStream(8 * 1024);
		byte[] buf = new byte[8 * 1024];

		// Walks the pairs in array order, two entries per range, and appends each range at the
		// offset where it sits in the file.
		for (int i = 0; i < byteRange.size(); i = i + 2) {

			int start = byteRange.getInt(i);
			int length = byteRange.getInt(i + 1);

			// Negative values or a start past the end of the file are rejected. A start exactly at
			// the end is allowed and copies nothing.
			if (start < 0 || length < 0 || start > pdf.length) {
				throw new SignatureException("Invalid byte range: start=" + start + ", length=" + length + ", document length=" + pdf.length);
			}

			// A length that runs past the end is clipped. For example, a 1000-byte file with start
			// 900 and length 200 copies only 100 bytes.
			if (length > pdf.length - start) {
				length = pdf.length - start;
			}

			// Pads the gap between the previous range and this one so offsets match the file. For
			// ranges (0,100) and (200,50), the output is 100 bytes long when the second range
			// starts, so the gap is 100: it writes '<', 98 zero bytes and '>', and the second
			// range lands at offset 200, giving 250 bytes in all. Gaps of 1 or 2 bytes and
			// negative gaps (overlapping or descending ranges) write nothing, so later data moves
			// from its file offset.
			if (out.size() != start) {
				// fill with null values so that offsets are still valid
				int diff = start - out.size();
				if (diff > 0) {
					if (diff > 2) {
						// surround the null values with "<" and ">" characters
						out.write('<');
						out.write(new byte[diff - 2]);
						out.write('>');
					} else {
						LOGGER.debug("Byte range to fill with nulls is only " + diff + " bytes long (expected >2)");
					}
				}
			}

			LOGGER.debug("Adding byte range: start=" + start + ", length=" + length);
			// Copies the range in chunks of at most 8 KiB through the reusable buffer, moving
			// start forward by each chunk until length is used up.
			while (length > 0) {
				System.arraycopy(pdf, start, buf, 0, Math.min(length, buf.length));
				int bytesRead = Math.min(length, buf.length);
				start += bytesRead;
				if (bytesRead <= 0) {
					// nothing left to copy, stop without throwing an exception
					break;
				}
				length -= bytesRead;
				out.write(buf, 0, bytesRead);
			}
		}
		final byte[] signedData = out.toByteArray();
		LOGGER.debug("Returning merged byte ranges (" + byteRange.size() / 2 + " range(s) merged): " + signedData.length + " bytes.");
		return signedData;
	}


	/**
	 * Checks whether the digest algorithm is correct for the given
	 * SignerInfo. If the digest algorithm is not correct, the SignerInfo
	 * is corrected using newDigestAlgorithm.
	 *
	 * @param signedData<br />
	 *	 SignedData object the SignerInfo belongs to
	 * @param oldSignerInfo<br />
	 *	 SignerInfo object to be corrected
	 * @param newDigestAlgorithmID<br />
	 *	 Suggests digest algorithm to be used for [re-]computation (null if one shall be chosen based on the current situation)
	 * @param newSignatureAlgorithmID<br />
	 *	 Suggests signature algorithm to be used for [re-]computation (null if one shall be chosen based on the current situation)
	 * @return Corrected SignerInfo object
	 * @throws AdobePDFCorrectionException
	 * @throws CMSRuntimeException
	 * @throws NoSuchAlgorithmException
	 */
	private static SignerInfo correctCMSSignerInfo(SignedData signedData, SignerInfo oldSignerInfo, AlgorithmID newDigestAlgorithmID, AlgorithmID newSignatureAlgorithmID) throws AdobePDFCorrectionException, CMSRuntimeException, NoSuchAlgorithmException {
		// extract desired algorithms, default to the currently set ones
		AlgorithmID targetDigestAlgorithm = newDigestAlgorithmID;
		// A null suggestion keeps the signer info's current digest algorithm, and likewise for the
		// signature algorithm below.
		if (targetDigestAlgorithm == null) {
			targetDigestAlgorithm = oldSignerInfo.getDigestAlgorithm();
		}
		AlgorithmID targetSignatureAlgorithm = newSignatureAlgorithmID;
		if (targetSignatureAlgorithm == null) {
			targetSignatureAlgorithm = oldSignerInfo.getSignatureAlgorithm();
		}
		// check if correction is needed
		if (oldSignerInfo.getDigestAlgorithm().equals(targetDigestAlgorithm) && oldSignerInfo.getSignatureAlgorithm().equals(targetSignatureAlgorithm)) {
			// With both suggestions null, or equal to the current values, the same object is
			// returned and signedData is left untouched.
			LOGGER.debug("Correction of signerInfo is not needed.");
			return oldSignerInfo;
		}
		// create a replacement structure
		SignerInfo correctedSignerInfo = new SignerInfo(oldSignerInfo.getSignerIdentifier(), targetDigestAlgorithm, targetSignatureAlgorithm, null);
		Attribute[] signedAttributes = oldSignerInfo.getSignedAttributes();
		if (signedAttributes.length > 0)
		{
			correctedSignerInfo.setSignedAttributes(signedAttributes);
		}
		Attribute[] unsignedAttributes = oldSignerInfo.getUnsignedAttributes();
		if (unsignedAttributes.length > 0) {
			correctedSignerInfo.setUnsignedAttributes(unsignedAttributes);
		}
		correctedSignerInfo.setSignatureValue(oldSignerInfo.getSignatureValue());
		// Read before the old signer info is removed, because the digest is stored under the old
		// digest algorithm.
		byte[] digest = signedData.getMessageDigest(oldSignerInfo.getDigestAlgorithm());
		// swap structures
		signedData.removeSignerInfo(oldSignerInfo.getSignerIdentifier());
		// Snapshot taken after the removal and before the corrected signer info is added. The
		// check below uses it to confirm that the old digest algorithm was dropped from
		// SignedData.
		AlgorithmID[] remainingDigestAlgorithms = signedData.getDigestAlgorithms();
		signedData.addSignerInfo(correctedSignerInfo);
		// Stores the saved digest again under the target algorithm, so the corrected signer info
		// finds a digest for its own algorithm.
		signedData.setMessageDigest(targetDigestAlgorithm, digest);
		// remaining digest algorithms should be free of the "false" digest algorithm (unless iaik_cms-4.01_MOA_SV.jar has not been applied)
		if (MiscUtil.in(oldSignerInfo.getDigestAlgorithm(), remainingDigestAlgorithms)) {
			throw new AdobePDFCorrectionException("Failed to correct CMS signature. Invalid message digest algorithm could not be replaced. CMS provider in jre/lib/ext has not been updated to iaik_cms-4.01_MOA_SV.jar.");
		}
		return correctedSignerInfo;
	}


	/**
	 * Runs the PAdES path, then the PKCS#1 path, and keeps errors back so results from one path
	 * can still be returned when the other fails. PKCS#1 results are added to the PAdES record,
	 * and the merged list is sorted by signing date.
	 */
	@Override
	public VerificationRecord verify(Object candidate, Map<String, Object> userData) throws VerificationException {

		assertCandidateIsPDF(candidate);

		VerificationRecord verificationRecord = new VerificationRecord();
		// Separate record for the PKCS#1 path; it stays empty if that path throws.
		VerificationRecord pkcs1VerificationRecord = new VerificationRecord();
		VerificationException deferredPadesException = null;
		VerificationException deferredPkcsException = null;

		// Try to verify the candidate as a PAdES document.
		try {
			// If this call throws, verificationRecord remains the empty record created above, and
			// annotations from handleExceptions go onto it.
			verificationRecord  = this.verifyPAdES(candidate, userData);
		} catch (VerificationException e) {
			Throwable rootCause = ExceptionUtils.getRootCause(e);
			// A connection failure would also hit the PKCS#1 path, which uses the same service
			// endpoint configuration, so it is thrown at once.
			if (rootCause != null && rootCause instanceof ConnectException) {
				// Rethrow exception
				throw e;
			}

			// Protected documents and the undefined error code are thrown without trying PKCS#1.
			// verifyPAdES uses the undefined code for CMS client exceptions.
			if(e.getErrorCode() == VerificationException.ERROR_CODE_PROTECTED_DOCUMENT){
				// Rethrow exception
				throw e;
			}

			if(e.getErrorCode() == VerificationException.ERROR_CODE_UNDEFINED){
				// Rethrow exception
				throw e;
			}

			LOGGER.warn("Deferring Exception in order to check for PKCS#1");
			deferredPadesException = e;
		}
		if (deferredPadesException != null) {
			// With no other exception passed, handleExceptions only adds an annotation matching
			// the error code, or logs for DocumentNotSignedException; it does not throw.
			handleExceptions(deferredPadesException, verificationRecord, null);
		}

		// Try to verify the candidate as a Adobe PKCS#1 document.
		try{
			// Runs even after a PAdES failure, because a PDF holding only PKCS#1 signatures can
			// fail the PAdES path with no results.
			pkcs1VerificationRecord=verifyAdobePkcs1(candidate, userData);
		} catch (VerificationException e){
			LOGGER.warn("Deferring Exception in order to merge Results");
			deferredPkcsException = e;
		}

		if (deferredPkcsException != null) {
			// PKCS#1 errors become annotations on the main record, not on the PKCS#1 record.
			handleExceptions(deferredPkcsException, verificationRecord, null);
		}

		// If one verification failed and the other one produced no results, rethrow the deferred exception.
		if (((pkcs1VerificationRecord.getSignatureVerificationResults().length == 0) && (deferredPadesException != null))
			|| ((verificationRecord.getSignatureVerificationResults().length == 0) && (deferredPkcsException != null))){
			// Rethrow error if no signature verification results exist.
			if(deferredPadesException != null) {
				// handleExceptions throws its third argument when that is non-null, so this throws
				// the PAdES exception. This happens, for example, when MOA finds no PDF signatures
				// and the PKCS#1 path finds no rsa_sha1 field.
				handleExceptions(deferredPkcsException, verificationRecord, deferredPadesException);
			}
			else {
				// Reached only when PAdES succeeded with an empty record and PKCS#1 failed, so the
				// PKCS#1 exception is thrown.
				handleExceptions(deferredPadesException, verificationRecord, deferredPkcsException);
			}
		}

		// Merge both validations results (if at least one was found) and ignore the error messages otherwise.
		if ((pkcs1VerificationRecord != null) && (pkcs1VerificationRecord.getSignatureVerificationResults().length != 0)){
			// at least one signature check has been performed or validation finished successfully
			if (verificationRecord.getSignatureVerificationResults().length == 0) {
				verificationRecord.setFileTypeDetails(pkcs1VerificationRecord.getFileTypeDetails());
			} else {
				verificationRecord.setFileTypeDetails(verificationRecord.getFileTypeDetails() + ", " + pkcs1VerificationRecord.getFileTypeDetails());
			}
			for (SignatureVerificationResult signatureVerificationResult : pkcs1VerificationRecord.getSignatureVerificationResults()) {
				verificationRecord.addSignatureVerificationResult(signatureVerificationResult);
			}
			verificationRecord.sortAccordingToSigningDate();
		}
		return verificationRecord;

	}


	/**
	 * Checks each signature field of the first parsed PDF version locally. Only adbe.x509.rsa_sha1
	 * fields are turned into a CMS SignedData and sent to the CMS verification service; every
	 * other supported field is skipped once it reaches the null SignedData check. One result is
	 * recorded per signer info that the service answers for.
	 */
	public VerificationRecord verifyAdobePkcs1(Object candidate, Map<String, Object> userData) throws VerificationException {

		VerificationRecord verificationRecord = new VerificationRecord();

		byte[] pdfInput = (byte[]) candidate;
		// try-with-resources closes the raw reader on both normal and exceptional exit.
		try (
			RawPDFReader rawPDFReader = new RawPDFReader(pdfInput);){
			PDFVersion lastPDFVersion = rawPDFReader.getParsedPDFVersions().get(0);
			int sigNum = 0;
			int notSupportedSigs = 0;
			int moaErrors = 0;

			boolean pkcs1 = false;
			boolean pkcs7 = false;
			boolean pades = false;
			boolean notSupportedVPDFSigFound = false;

			// Fields are handled in the order given by getSigFieldsOrdered; sigNum runs across all
			// fields and numbers the output files.
			for (PDSignatureField sigField : lastPDFVersion.getSigFieldsOrdered().values()) {


				PDSignature signature = sigField.getSignature();
				COSDictionary signDict = signature.getCOSObject();

				String signatureName = sigField.getPartialName();
				String filterName = signature.getFilter();
				String subFilterName = signature.getSubFilter();

				LOGGER.debug("sig.getName(): " + signatureName);
				LOGGER.debug("sig.getFilter(): " + filterName);
				LOGGER.debug("sig.getSubFilter(): " + subFilterName);

				// A field with no /Filter is skipped before the ignore and support checks.
				if (filterName == null) {
					// search for next signature
					continue;
				}
				Integer filterVersion = null;

				// The /R entry is optional and becomes the filter version passed to the checks. A
				// non-integer value is only logged and treated as absent.
				COSBase filterVersionObjCOS = signDict.getDictionaryObject(COSName.R);
				if (filterVersionObjCOS != null) {
					if (filterVersionObjCOS instanceof COSInteger) {
						COSInteger filterVersionObj = (COSInteger) filterVersionObjCOS;
						filterVersion = filterVersionObj.intValue();
					} else {
						LOGGER.warn("Unable to get version number from pdf signature dictionary: /R is not a PdfNumber.");
					}
				}

				// is filter registered for ignore?
				if (isIgnored(filterName, subFilterName)) {
					LOGGER.debug("Ignoring signature " + formatSignature(signatureName, filterName, filterVersion, subFilterName) + ".");
					continue;
				}

				if (isSupported(filterName, filterVersion, subFilterName)) {
					LOGGER.debug("Processing supported signature " + formatSignature(signatureName, filterName, filterVersion, subFilterName) + ".");
					// The bytes covered by the field's byte range, used for the SHA-1 digest and
					// for the explicit data object.
					byte[] signedContent = signature.getSignedContent(pdfInput);
					SignedData signedData = null;

					// get binary data of the /Contents field
					COSString contentsString = (COSString) signDict.getDictionaryObject(COSName.CONTENTS);
					byte[] pdfContentsData = contentsString.getBytes();
					LOGGER.trace("pdfContentsData:" + Arrays.toString(pdfContentsData));

					// A null subfilter here throws NullPointerException, which the outer catch
					// wraps as a VerificationException.
					if (subFilterName.equals("adbe.x509.rsa_sha1")) {
						LOGGER.debug("PKCS#1 signature found.");
						pkcs1 = true;
						// get "X509 certificate" from Cert field of
						// pdfSignature
						COSString certString = (COSString) signDict.getDictionaryObject(COSName.getPDFName("Cert"));
						byte[] certData = certString.getBytes();
						ByteArrayInputStream certStream = new ByteArrayInputStream(certData);
						X509Certificate[] x509Certs = Util.readCertificateChain(certStream);

						// IMPLICIT mode embeds the signed content in the rebuilt SignedData, so
						// the explicit data object branch below is not taken for it.
						signedData = new SignedData(signedContent, SignedData.IMPLICIT);
						signedData.setCertificates(x509Certs);
						IssuerAndSerialNumber issuerAndSerialNr = new IssuerAndSerialNumber(x509Certs[0]);
						SignerInfo signerInfo = new SignerInfo(issuerAndSerialNr, AlgorithmID.sha1, null);
						Calendar signDate = signature.getSignDate();
						Date date = signDate != null ? signDate.getTime() : null;
						if (date != null) {
							// The PDF /M time is added as an unsigned attribute, because the
							// rebuilt signer info has no signed attributes.
							signerInfo.addUnSignedAttribute(new Attribute(new SigningTime(date)));
						}

						// the /Contents field holds the DER encoded PKCS#1 signature value
						ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(pdfContentsData));
						ASN1Object object = DerCoder.decode(aIn);
						byte[] signatureValue = (byte[]) object.getValue();
						signerInfo.setSignatureValue(signatureValue);

						signedData.addSignerInfo(signerInfo);

						// Without signed attributes the signature covers the content digest
						// directly, so the SHA-1 of the signed bytes is registered on the
						// SignedData.
						MessageDigest md = AlgorithmID.sha1.getMessageDigestInstance();
						byte[] messageDigest = md.digest(signedContent);

						signedData.setMessageDigest(AlgorithmID.sha1, messageDigest);

					}

					if (signedData == null) {
						continue;
					}
					SignerInfo[] signerInfos = signedData.getSignerInfos();
					if (MiscUtil.isEmpty(signerInfos)) {
						throw new VerificationException("Unable to find signature infos.");
					}

					// The PDF-level /M time, used only when the signer info yields no signing
					// time.
					Calendar signDateCalendar = signature.getSignDate();
					Date signingTime = null;
					if (signDateCalendar != null) {
						signingTime = signDateCalendar.getTime();
					}

					// A new service client per field, configured from the MOA-SP trust profile and
					// endpoint settings.
					VerifyCMSSignatureClient verifyCMSSignatureClient = new VerifyCMSSignatureClient();
					verifyCMSSignatureClient.setTrustProfileID(Configuration.getMOASPConfiguration("trustprofile.id"));
					verifyCMSSignatureClient.setEndpointAddress(Configuration.getMOASPConfiguration("connection.url"));
					if (signedData.getMode() == SignedData.EXPLICIT) {
						LOGGER.debug("CMS signed data mode is EXPLICIT (Adobe detached PKCS7 signature). Explicitly providing signed content.");
						verifyCMSSignatureClient.setDataObject(signedContent);
					}

					// Adding certificates through LDAP is best effort: an LDAP failure is logged
					// and verification goes on with the certificates already present.
					try {
						// add missing certificates by querying LDAP servers
						CMSUtil.completeMissingCertificatesByLDAP(signedData, LDAPClientFactory.getInstance());
					} catch (LDAPException e) {
						LOGGER.error(e);
					}

					for (int i = 0; i < signerInfos.length; i++) {
						sigNum++;
						SignerInfo signerInfo = signerInfos[i];
						LOGGER.debug("Invoking signature verification #" + sigNum + ".");

						Date dateOfSignature = null;
						LOGGER.debug("Trying to get signing time from CMS signer info.");
						// Verification date order: CMS signing time, then the PDF /M time, then
						// the current time. dateOfSignature keeps null when neither exists, while
						// the request date falls back to now.
						dateOfSignature = CMSUtil.getSigningTime(signerInfo);
						if (dateOfSignature == null) {
							LOGGER.debug("No particular signing time CMS attribute available. Taking signing time entry out of raw pdf.");
							dateOfSignature = signingTime;
						}

						Date dateOfVerification = dateOfSignature;
						if (dateOfVerification == null) {
							dateOfVerification = new Date();
							LOGGER.debug("Unable to find signing time. Assuming current date (" + DateTimeUtil.formatUTCDateTimeString(dateOfVerification) + ").");
						}
						verifyCMSSignatureClient.setDateOfVerification(dateOfVerification);

						byte[] encodedSignedData = signedData.getEncoded();
						LOGGER.trace("encodedSignedData:" + Arrays.toString(encodedSignedData));
						LOGGER.trace("pdfContentsData:" + Arrays.toString(pdfContentsData));
						// For rsa_sha1 the rebuilt encoding is always sent, and the short-circuit
						// avoids parsing /Contents as CMS, since it holds no CMS structure. Other
						// subfilters send the original bytes unless the encoding differs.
						if ("adbe.x509.rsa_sha1".equals(subFilterName) || (! Arrays.equals(encodedSignedData, (new SignedData(new ByteArrayInputStream(pdfContentsData))).getEncoded()))) {
							LOGGER.info("Signed data has been corrected/complemented. Re-encoding before sending to MOA-SP.");
							verifyCMSSignatureClient.setCMSSignature(encodedSignedData);
						} else {
							LOGGER.debug("Signed data has not been corrected/complemented. Sending original binary data to MOA-SP.");
						    verifyCMSSignatureClient.setCMSSignature(pdfContentsData);
						}
						// The service takes a 1-based index of the signer info to check.
						verifyCMSSignatureClient.setSignator(new int[] { i + 1 });
						VerifyCMSSignatureResponse verifyCMSSignatureResponse;
						try {
							verifyCMSSignatureResponse = verifyCMSSignatureClient.sendVerifyCMSSignatureRequest();
						} catch (VerifyCMSSignatureClientException cmsException) {
							// Connection failures stop the whole method; the outer catch wraps
							// them. Other service errors are counted, and that signer gets no
							// result.
							Throwable rootCause = ExceptionUtils.getRootCause(cmsException);
							if (rootCause != null && rootCause instanceof ConnectException) {
								LOGGER.error("Unable to connect to MOA.");
								throw cmsException;
							}
							LOGGER.error("MOA indicates error on verification of the cms signature.", cmsException);
							moaErrors++;
							LOGGER.debug("Do not immediately throw exception.");
							continue;
						}

						// assemble signature verification result
						SignatureVerificationResult svResult = new SignatureVerificationResult(verifyCMSSignatureResponse, dateOfSignature);
						svResult.setTypeOfVerification(VerificationType.PDF);

						String signedDataFilename = VerificationUtil.generateSignedDataFileName(sigNum, svResult, userData) + ".pdf";
						LOGGER.debug("signedContent0:" + signedContent.length);
						// The attached PDF is rebuilt from the field's byte range, with the
						// signature gap filled with zeros.
						byte[] signedContentWithoutSignature = extractSignedContentWithoutSig(pdfInput, signDict);
						LOGGER.debug("signedContent1:" + signedContentWithoutSignature.length);
						svResult.setSignedData(new Attachment(signedDataFilename, new DataPackage("application/pdf", signedContentWithoutSignature)));

						String signatureType = "documentformat.adobepdf.fullname.";
						if ("adbe.x509.rsa_sha1".equals(subFilterName)) {
							signatureType = signatureType + "pkcs1";
						} else if ("ETSI.CAdES.detached".equals(subFilterName)) {
							signatureType = signatureType + "pades";
						} else {
							signatureType = signatureType + "pkcs7";
						}

						svResult.setSignatureType(signatureType);

						// The raw reader's list of fields that cover the whole document decides
						// the incremental-update annotation.
						if(!rawPDFReader.getSignatureCoversDoc().contains(signatureName)) {
							LOGGER.debug("Signature \"" + signatureName + "\" does NOT cover whole document.");
							svResult.setSignatureCoversWholeDocument(false);
							IncrementalUpdateAnnotation iua = new IncrementalUpdateAnnotation();
							iua.setAnnotationKey("verification.result.label.signature.details.annotation.sigdoesnotcoverwholedoc");
							LOGGER.debug("Setting incremental update annotation for signature #" + (svResult.getIndex() + 1) + ".");
							svResult.addSignatureAnnotation(iua);
						}

						verificationRecord.addSignatureVerificationResult(svResult);
					} // END SignerInfo iteration (for multisignatures)

					// Set for each supported field, so the last one wins. Only the pkcs1 flag is
					// ever set in this method, so the value is
					// "#{documentformat.adobepdf.fullname.pkcs1}".
					String fileTypeDetails = "#{documentformat.adobepdf.fullname.";

					if (pkcs1 && pkcs7 && pades) {
						fileTypeDetails = fileTypeDetails + "pkcs1pkcs7pades";
					} else {
						if (pkcs1 && pkcs7) {
							fileTypeDetails = fileTypeDetails + "pkcs1pkcs7";
						} else {
							if (pkcs1 && pades) {
								fileTypeDetails = fileTypeDetails + "pkcs1pades";
							} else {
								if (pkcs1) {
									fileTypeDetails = fileTypeDetails + "pkcs1";
								} else {
									if (pkcs7 && pades) {
										fileTypeDetails = fileTypeDetails + "pkcs7pades";
									} else {
										if (pades) {
											fileTypeDetails = fileTypeDetails + "pades";
										} else {
											fileTypeDetails = fileTypeDetails + "pkcs7";
										}
									}
								}
							}
						}
					}

					verificationRecord.setFileTypeDetails(fileTypeDetails + "}");

				} // iff supported signature
			} // END signature iteration
		} catch (Exception e) {
			// Verification errors pass through unchanged. A wrong-password failure becomes the
			// protected-document error, and anything else is wrapped.
			if (e instanceof VerificationException) {
				throw (VerificationException) e;
			} else if (e instanceof InvalidPasswordException) {
				throw new MessageOnlyException(VerificationException.ERROR_CODE_PROTECTED_DOCUMENT, "messages.protecteddocument.title",
						"messages.protecteddocument.infotext", "messages.protecteddocument.subtitle", "messages.protecteddocument.text");
			} else {
				throw new VerificationException(e);
			}
		}
		return verificationRecord;
	}




	/**
	 * Sends the whole PDF to the MOA-SP PDF service for all signatures. Each reported result is
	 * matched to the signature field at the same position in getSigFieldsOrdered, so both must
	 * list signatures in the same order. Results are counted as invalid, supported or skipped, and
	 * those counts choose between an exception and a record annotation.
	 */
	public VerificationRecord verifyPAdES(Object candidate, Map<String, Object> userData) throws VerificationException {
		VerificationRecord verificationRecord = new VerificationRecord();

		try {
			HashSet<String> signatureTypes = new HashSet<String>();
			VerifyPDFSignatureClient verifyPDFSignatureClient = new VerifyPDFSignatureClient();

			verifyPDFSignatureClient.setTrustProfileID(Configuration.getMOASPConfiguration("trustprofile.id"));
			verifyPDFSignatureClient.setEndpointAddress(Configuration.getMOASPConfiguration("connection.url"));
			verifyPDFSignatureClient.setExtendedValidation(Configuration.isFormValidationEnabled());
			// "all" asks the service to report every signature in the document.
			verifyPDFSignatureClient.setSignator(new String[] { "all" });
			verifyPDFSignatureClient.setPdfSignature((byte[]) candidate);


			VerifyPDFSignatureResponse verifyPDFSignatureResponse = verifyPDFSignatureClient.sendVerifyPDFSignatureRequest();

			List<PDFSignatureResult> pdfSignatureResults = verifyPDFSignatureResponse.getPdfSignatureResults();
			// No results from MOA raise DocumentNotSignedException; verify handles it by logging
			// only.
			if (pdfSignatureResults.size() <= 0 && pdfSignatureResults.size() <= 0) {
				// no signatures reported by MOA
				throw new DocumentNotSignedException("Unable to find any validable signatures.");
			}

			int supportedSignatureFound = 0;
			int invalidSignatureFound = 0;
			if (pdfSignatureResults.size() > 0) {
				RawPDFReader rawPDFReader = new RawPDFReader((byte[]) candidate);
				PDFVersion lastPDFVersion = rawPDFReader.getParsedPDFVersions().get(0);
				// Fields in the order used to pair them with MOA results by index.
				Map<Integer, PDSignatureField> signatureFieldMap = lastPDFVersion.getSigFieldsOrdered();
				List<Map.Entry<Integer, PDSignatureField>> sortedSignatures = new ArrayList(signatureFieldMap.entrySet());
				// Every result needs a field at its index; fewer fields than results is an
				// internal error.
				if (sortedSignatures == null || sortedSignatures.size() == 0 || sortedSignatures.size() < pdfSignatureResults.size()) {
					rawPDFReader.close();
					throw new InternalErrorException("No or not enough signatures found, but MOA detects signatures!");
				}
				// count advances for every result, including skipped ones, so result i always
				// pairs with field i.
				int count = 0;

				for (PDFSignatureResult pdfSignatureResult : pdfSignatureResults) {
					// INVALID together with ABORTED is counted as invalid and gets no result
					// entry. Other non-UNKNOWN_TYPE results are recorded.
					if ((pdfSignatureResult.getSignatureCheckCode() == SignatureCheckCode.INVALID) && (pdfSignatureResult.getCertificateCheckCode() == CertificateCheckCode.ABORTED)) {
						invalidSignatureFound = invalidSignatureFound + 1;
					} else if (pdfSignatureResult.getSignatureCheckCode() != SignatureCheckCode.UNKNOWN_TYPE) {
						SignatureVerificationResult svResult = new SignatureVerificationResult(pdfSignatureResult);
						svResult.setTypeOfVerification(VerificationType.PDF);
						verificationRecord.addSignatureVerificationResult(svResult);

						// MOA's type is preferred; when it is missing, the type is derived from
						// the field's subfilter.
						String signatureType = svResult.getSignatureType();

						PDSignatureField sigField;
						sigField = sortedSignatures.get(count).getValue();
						String signatureName = sigField.getPartialName();

						// Check if Signed Data contains the whole document
						checkIfSignatureCoversCompleteDocument(rawPDFReader, svResult, signatureName);

						if (signatureType == null) {
							signatureType = this.getSignatureTypeFor(sigField);
							svResult.setSignatureType(signatureType);
						}
						// A set, so each signature type appears at most once in the file type
						// text.
						if (signatureType != null && !signatureType.equalsIgnoreCase("")) {
							signatureTypes.add(signatureType);
						}

						// MOA's own coverage flag can add the same annotation as the check above;
						// the key search keeps it from being added twice.
						if (!pdfSignatureResult.isSignatureCoversFullPDF()) {
							boolean annotationSet = false;
							for(AnnotationEntry annotation: svResult.getSignatureAnnotations()) {
								if(annotation.getAnnotationKey().equals("verification.result.label.signature.details.annotation.sigdoesnotcoverwholedoc")) {
									annotationSet = true;
									break;
								}
							}
							if(!annotationSet) {
								svResult.addSignatureAnnotation(new IncrementalUpdateAnnotation().setAnnotationKey("verification.result.label.signature.details.annotation.sigdoesnotcoverwholedoc"));
							}

							svResult.setSignatureCoversWholeDocument(false);
						}

						// Check if signing date claimed in PDF signature deviates more than
						// the allowed difference from signing time claimed in CMS signature
						try {
							// Fetch CMS claimed signing time
							PDSignature signature = sigField.getSignature();
							byte[] signatureContents = signature.getContents((byte[]) candidate);

							SignedData cmsSignature = new SignedData(new ByteArrayInputStream(signatureContents));
							SignerInfo[] signerInfos = cmsSignature.getSignerInfos();
							Date dateOfSignature = CMSUtil.getSigningTime(signerInfos[0]);
							if (dateOfSignature != null) {
								long claimedTime = svResult.getSignatureDate().getTime();
								long cmsTime = dateOfSignature.getTime();
								long diff = Math.abs(claimedTime - cmsTime);
								if( diff > (Configuration.getAllowedSigningTimeDifferenceInSeconds() * 1000L )) {
									svResult.addSignatureAnnotation(new SigningTimeDiscrepancyAnnotation(diff));
								}
							}
						} catch(Exception e) {
							e.printStackTrace();
						}

						svResult.setByteRangeCovered(pdfSignatureResult.getSignatureByteRange());
						svResult.setSignatureAlgorithm(pdfSignatureResult.getSignatureAlgorithm());

						// Attached signed data is rebuilt from MOA's reported byte range string.
						DataPackage signedData = new DataPackage("application/pdf", extractSignedContentWithoutSig((byte[]) candidate, pdfSignatureResult.getSignatureByteRange()));

						svResult.setSignedData(signedData);

						supportedSignatureFound = supportedSignatureFound + 1;
					} else if (pdfSignatureResult.getExtendedCertificateCheckMajorCode() == 3 && pdfSignatureResult.getExtendedCertificateCheckMinorCode() == 26) {
						supportedSignatureFound = supportedSignatureFound + 1;
					} else if (pdfSignatureResult.getSignatureCheckCode() == SignatureCheckCode.UNKNOWN_TYPE
							&& pdfSignatureResult.getExtendedCertificateCheckMinorCode() == 25) {

						// UNKNOWN_TYPE with minor code 25 counts as supported only when the
						// field's subfilter is in the configured supported subfilter list.
						PDSignatureField sigField = sortedSignatures.get(count).getValue();

						PDSignature signature = sigField.getSignature();
						String subFilterName = signature.getSubFilter();

						if (supportedSubFilters.contains(subFilterName)) {
							supportedSignatureFound = supportedSignatureFound + 1;

						}

					}
					++count;

				}
			}


			// Types are joined as "#{a}, #{b}". HashSet gives no order, so the sequence of types
			// can vary.
			String fileTypeDetails = "";
			for (String s : signatureTypes) {
				if (!"".equals(fileTypeDetails)) {
					fileTypeDetails += ", ";
				}

				fileTypeDetails += "#{" + s + "}";
			}

				verificationRecord.setFileTypeDetails(fileTypeDetails);

				// Invalid signatures with none supported throw the malformed-signature error; none
				// supported only annotates. For example, three results with two supported give the
				// "skipped due to error" annotation.
				if (pdfSignatureResults.size() > 0 && invalidSignatureFound > 0 && supportedSignatureFound == 0) {
					throw new VerificationException(VerificationException.ERROR_CODE_MALFORMED_SIGNATURE, "Malformed signature");

				} else if (pdfSignatureResults.size() > 0 && supportedSignatureFound == 0) {
					// not supported exception goes into summarized view also
					LOGGER.warn("Adobe PDF signatures found, but all skipped since not supported.");
					verificationRecord.addAnnotation(new GeneralAnnotation()
							.setAnnotationKey("annotation.adobecms.someskippedbecausenotsupported"));
				} else if (pdfSignatureResults.size() > 0 && supportedSignatureFound != pdfSignatureResults.size()) {
					verificationRecord
							.addAnnotation(new GeneralAnnotation().setAnnotationKey(
									"annotation.adobecms.someskippedduetoerror"));
				}
			} catch (Exception e) {
				// CMS client exceptions map to the undefined error code, which verify throws on at
				// once; other non-verification errors become internal errors.
				if (e instanceof VerificationException) {
					throw (VerificationException) e;
				} else if (e instanceof VerifyCMSSignatureClientException) {
					throw new VerificationException(VerificationException.ERROR_CODE_UNDEFINED,"Moa error", e);
				} else {
					throw new InternalErrorException(e);
				}
			}
			return verificationRecord;
		}

		/**
		 * This method checks if the document signed is modified after signing. If such a
		 * modification is detected, an annotation is passed that is later displayed to the
		 * user. If the document is modified after signature, the signature does not sign the
		 * whole document.
		 *
		 * @param rawPDFReader
		 * @param svResult
		 * @param signatureName
		 */
		private void checkIfSignatureCoversCompleteDocument(RawPDFReader rawPDFReader, SignatureVerificationResult svResult,
				String signatureName) {
			// Failures are logged and swallowed, so a failed coverage check never stops
			// verification.
			try {
				if(!rawPDFReader.getSignatureCoversDoc().contains(signatureName)) {
					LOGGER.debug("Signature \"" + signatureName + "\" does NOT cover whole document.");
					svResult.setSignatureCoversWholeDocument(false);
					IncrementalUpdateAnnotation iua = new IncrementalUpdateAnnotation();
					iua.setAnnotationKey("verification.result.label.signature.details.annotation.sigdoesnotcoverwholedoc");
					LOGGER.debug("Setting incremental update annotation for signature #" + (svResult.getIndex() + 1) + ".");
					svResult.addSignatureAnnotation(iua);
				}

			} catch (Exception e) {
				LOGGER.error("Could not check if signature covers complete document!", e);
			}

		}

		/**
		 * Returns true iff both filter and subfilter are null, the filter or subfilter equals any of the
		 * registered ignored entries, or the subfilter starts with any of the registered ignored prefixes.
		 *
		 * @param filter Filter string (e.g. "Adobe.PPKLite")
		 * @param subFilter Subfilter string
		 * @return boolean
		 */
		private boolean isIgnored(String filter, String subFilter) {
			// A field with neither filter nor subfilter is always ignored.
			if (filter == null && subFilter == null) {
				return true;
			}

			// Configured names are compared with equals, so a null filter matches no entry.
			for (String ignoredFilter : this.ignoredFiltersStr) {
				if (ignoredFilter.equals(filter)) {
					return true;
				}
			}

			if (subFilter != null) {
				for (String ignoredSubFilter : this.ignoredSubFiltersStr) {
					if (ignoredSubFilter.equals(subFilter)) {
						return true;
					}
				}
			}

			if (subFilter != null) {
				// Prefix match: a configured prefix "ETSI." would ignore "ETSI.CAdES.detached".
				for (String ignoredSubFilterPrefix : this.ignoredSubFilterPrefixes) {
					if ((new String(subFilter.getBytes())).startsWith(ignoredSubFilterPrefix)) {
						return true;
					}
				}
			}

			return false;
		}

		/**
		 * Returns true iff all filters are supported or any of the registered supported filters accepts the given filter/version/subfilter.
		 *
		 * @param filterName Filter string (e.g. "Adobe.PPKLite")
		 * @param filterVersion Filter version (/R entry), may be null
		 * @param subFilter Subfilter string
		 * @return boolean
		 */
		private boolean isSupported(String filterName, Integer filterVersion, String subFilter) {
			// When all filters are supported, the constraints are not consulted at all.
			if (this.supportAllFilters) {
				return true;
			}

			for (PDFSignatureHandlerConstraint supportedFilter : this.supportedFilters) {
				if (supportedFilter.isAccepted(filterName, filterVersion, subFilter)) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Maps known subfilters to message keys. An unknown subfilter is returned as is, and a
		 * null subfilter throws NullPointerException.
		 */
		private String getSignatureTypeFor(PDSignatureField signatureField) {
			String signatureType = "documentformat.adobepdf.fullname.";
			PDSignature signature = signatureField.getSignature();
			String subFilterName = signature.getSubFilter();
			if (subFilterName.equals("adbe.x509.rsa_sha1")) {
				signatureType += "pkcs1";
			} else
			if (Arrays.asList("adbe.pkcs7.detached", "adbe.pkcs7.sha1").contains(subFilterName)) {
				signatureType += "pkcs7";
			} else if ("ETSI.CAdES.detached".equals(subFilterName)) {
				signatureType += "pades";
			} else {
				signatureType = subFilterName;
			}

			return signatureType;
		}

		/**
		 * Builds a log label. For name Sig1, filter Adobe.PPKLite, subfilter adbe.pkcs7.detached
		 * and version 2, the result is "Sig1" (Adobe.PPKLiteadbe.pkcs7.detached/R 2), since the
		 * subfilter is appended with no separator.
		 */
		private static String formatSignature(String signatureName, String filter, Integer filterVersion, String subfilter) {
			String buffer = "\"" + signatureName + "\" (" + filter;
			// build subfilter string (optional)
			if (subfilter != null) {
				buffer += subfilter;
			}

			// build version string (optional)
			if (filterVersion != null) {
				buffer += "/R " + filterVersion;
			}
			buffer += ")";
			return buffer;
		}

		/**
		 * Always throws; detached verification is not offered by this client.
		 */
		@Override
		public VerificationRecord verify(Object candidate, List<byte[]> detachedSignatures, Map<String, Object> userData) throws VerificationException {
			throw new VerificationException("Detached signatures of this type are not supported yet");
		}


		/**
		 * A non-null otherException is always thrown first. Otherwise the error code or exception
		 * type chooses one annotation on the record. DocumentNotSignedException only logs, so a
		 * document without Adobe signatures is not reported here. The exception must be non-null
		 * when otherException is null.
		 */
		private void handleExceptions(VerificationException exception, VerificationRecord verificationRecord, VerificationException otherException) throws VerificationException{
			if(otherException != null){
				throw otherException;
			}

			if (exception.getErrorCode() == VerificationException.ERROR_CODE_ALL_SIGNATURES_SKIPPED_DUE_NOT_SUPPORTED) {
				LOGGER.warn("Adobe PDF signatures found, but all skipped since not supported.");
				verificationRecord.addAnnotation(new GeneralAnnotation()
						.setAnnotationKey("annotation.adobecms.someskippedbecausenotsupported"));
			} else {
				if(exception.getErrorCode() == VerificationException.ERROR_CODE_ALL_SIGNATURES_SKIPPED_DUE_ERROR) {
					verificationRecord.addAnnotation(new GeneralAnnotation()
							.setAnnotationKey("annotation.adobecms.someskippedduetoerror"));
				} else{
					if (exception instanceof DocumentNotSignedException) {
						LOGGER.debug("No validable Adobe PDF signatures found. Supressing exception in order to search for PDF-AS signatures.");
					} else if (exception instanceof MalformedSignatureException) {
						verificationRecord.addAnnotation(new GeneralAnnotation()
								.setAnnotationKey("annotation.adobecms.someskippedduetoerror"));
					}
					else {
						verificationRecord.addAnnotation(new GeneralAnnotation()
								.setAnnotationKey("annotation.adobecms.skipped"));
					}
				}
			}
		}
	}
