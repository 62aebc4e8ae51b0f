package at.asit.verifysignaturetool.service;

import at.asit.formatdetection.FormatDetector;
import at.asit.verifysignaturetool.IdentificationException;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.client.VerifierNotConfiguredException;
import at.asit.verifysignaturetool.verification.client.VerifyClient;
import at.asit.verifysignaturetool.verification.client.VerifyClientConfigurationException;
import at.asit.verifysignaturetool.verification.client.VerifyClientFactory;
import at.asit.verifysignaturetool.verification.filter.VerifyFilter;
import at.asit.verifysignaturetool.verification.filter.VerifyFilterConfigurationException;
import at.asit.verifysignaturetool.verification.filter.VerifyFilterFactory;
import at.iaik.commons.util.CryptUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.utils.RFC2253NameParser;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.log4j.Logger;

/**
 * "Dispatcher" for the various signature verification services in use by the Verify Signature Tool.
 */
public final class VerificationService {

	/**
	 * The Verify Signature Tool Logger.
	 */
	private static final Logger LOG = Logger.getLogger(VerificationService.class);

	static {
		LOG.trace("Activating checkObjectIDForAssociatedOIDs in RFC2253NameParser");
		// Runs once when the class is first loaded, so the parser is switched before any verify
		// call. Being a static call on the parser class, it applies to every use of that parser,
		// not only this service's.
		RFC2253NameParser.checkObjectIDForAssociatedOIDs(true);
	}

	/**
	 * Invokes the proper signature verification service for the file contained
	 * in the byte array. This is a convenience method which passes null for the
	 * document type and calls
	 * {@link VerificationService#verify(byte[], FormatDetector)}.
	 *
	 * @param fileData
	 *            the byte array (typically a file content data) to be verified.
	 * @return the resulting {@link VerificationRecord}.
	 * @throws VerificationException
	 *             In case of an error detecting, identifying or verifying the
	 *             document.
	 * @throws VerifierNotConfiguredException
	 *             if the {@link VerifyClient} implementation couldn't be
	 *             configured.
	 */
	public static VerificationRecord verify(byte[] fileData)
	throws VerificationException, VerifierNotConfiguredException {
		return verify(fileData, (FormatDetector) null);
	}

	/**
	 * Invokes the proper signature verification service for the file contained
	 * in the byte array. Stores the file name in the user data and sets it in
	 * the resulting VerificationRecord.
	 * <p>
	 *
	 * @param fileData
	 *            the byte array (typically a file content data) to be verified.
	 * @param signatureFileName
	 *            the name of the signature file.
	 * @param fileDetachedArray
	 *            The byte array of the plaintext of the file to be verified.
	 * @param docType
	 *            The, optional, document type, as identified by the UI or CLI.
	 *            Can be null.
	 * @param userData
	 *            Map containing additional data, that may be used during verification process.
	 * @return the resulting {@link VerificationRecord}.
	 * @throws VerificationException
	 *             In case of an error detecting, identifying or verifying the
	 *             document.
	 * @throws VerifierNotConfiguredException
	 *             if the {@link VerifyClient} implementation couldn't be
	 *             configured.
	 */
	public static VerificationRecord verify(byte[] fileData, String signatureFileName,
						  List<byte[]> fileDetachedArray, FormatDetector docType, Map<String, Object> userData)
		throws VerificationException, VerifierNotConfiguredException {

		// This overload needs a non-null, writable map. The caller's map is changed: any earlier
		// value under this key is replaced. It is stored before verifying so the verifier can read
		// the file name.
		userData.put(VerifyClient.USERDATA_PARAM_ID_FILE_NAME, signatureFileName);
		VerificationRecord record = verify(fileData, fileDetachedArray, docType, userData);
		LOG.trace("Setting file name of candidate (\"" + signatureFileName + "\").");
		// Set after verification, so it replaces any file name the verifier put in the record.
		record.setFileName(signatureFileName);

		return record;
	}

	/**
	 * Verifies a signature together with its detached data and completes the
	 * record with file information, certificate annotations and filter results.
	 *
	 * @param fileData
	 *            the byte array to be verified.
	 * @param formFileDetachedArray
	 *            the detached data belonging to the signature.
	 * @param docType
	 *            the document type, identified here if null.
	 * @param userData
	 *            additional data passed to the verifier.
	 * @return the resulting {@link VerificationRecord}.
	 * @throws VerificationException
	 *             In case of an error detecting, identifying or verifying the
	 *             document.
	 * @throws VerifierNotConfiguredException
	 *             if the {@link VerifyClient} implementation couldn't be
	 *             configured.
	 */
	private static VerificationRecord verify(byte[] fileData, List<byte[]> formFileDetachedArray,
						 FormatDetector docType, Map<String, Object> userData)
		throws VerificationException, VerifierNotConfiguredException {

		LOG.debug("Verification service invoked "
		          + ((docType != null) ? ("for file type \"" + docType.getId() + "\"...")
		          : "..."));

		// Runs before the stopwatch starts, so identification time is not counted in the
		// verification time. It is reported separately through the detector's detection time.
		docType = assertFileTypeIsIdentified(fileData, docType);

		StopWatch sw = new StopWatch();

		sw.start();

		VerifyClient verifier = null;

		try {
			// A configuration failure is wrapped and thrown here without an error record or an SV
			// log entry.
			verifier = VerifyClientFactory.getInstance(docType.getId());

		} catch (VerifyClientConfigurationException e) {
			throw new VerificationException(e);
		}

		VerificationRecord record;
				try {
					record = verifier.verify(fileData, formFileDetachedArray, userData);
					if (record == null) {
						LOG.debug("record==null");
					}
				} catch (VerificationException e) {
					// Only a VerificationException gets an error record. It is built from the
					// input alone, logged, and then the same exception is rethrown to the caller.
					// Other exceptions skip this logging.
					VerificationRecord errorRecord = new VerificationRecord();

					errorRecord.setFileSize(fileData.length);
					errorRecord.setFileType(docType);
					// The hash covers fileData only, not the detached data.
					errorRecord.setFileHash(CryptUtil.calcHash(fileData, Configuration
									.getGeneralConfiguration("messagedigest.algorithm")));
					errorRecord.setFileHashAlgorithm(Configuration
									.getGeneralConfiguration("messagedigest.algorithm"));

					// The stopwatch is still running, so this is the time elapsed up to the
					// failure.
					errorRecord.setVerificationDurationTime(sw.getTime());
					errorRecord.setDetectionDurationTime(docType.getDetectionDurationTime());

					Configuration.getSVLogger().logError(errorRecord, e);

					throw e;
				}

		// These values replace whatever the verifier set for size, type and hash.
		record.setFileSize(fileData.length);
		record.setFileType(docType);
		record.setFileHash(CryptUtil.calcHash(fileData, Configuration
		                                      .getGeneralConfiguration("messagedigest.algorithm")));
		record.setFileHashAlgorithm(Configuration
		                            .getGeneralConfiguration("messagedigest.algorithm"));

		// Annotations are added before the filters run, so the filters see them.
		Iterator<SignatureVerificationResult> sigIt = record.getSignatureVerificationResultIterator();

		SignatureVerificationResult svr;
		while (sigIt.hasNext()) {
			svr = sigIt.next();

			svr.setCertificateAnnotation(Configuration.getCertificateAnnotation(svr
			                             .getIssuerName()));
		}

		// Filters are looked up only after a successful verification. A filter configuration error
		// is therefore thrown after the verifier has already run, and nothing is logged to the SV
		// logger.
		VerifyFilter[] verifyFilters = null;

		try {
			verifyFilters = VerifyFilterFactory.getInstances(docType.getId());
		} catch (VerifyFilterConfigurationException e) {
			throw new VerificationException(e);
		}

		// A null or empty filter array means no filtering.
		if (MiscUtil.isNotEmpty(verifyFilters)) {
			// Filters run in array order and all change the same record, so a later filter sees
			// the changes of earlier ones.
			for (VerifyFilter verifyFilter : verifyFilters) {
				verifyFilter.applyFilter(record);
			}
		}

		// The measured time includes lookup, verification, hashing, annotation and filtering, but
		// not the logging below.
		sw.stop();

		long time = sw.getTime();

		record.setVerificationDurationTime(time);
		record.setDetectionDurationTime(docType.getDetectionDurationTime());

		LOG.debug("Verification completed within " + time
		          + "ms. (Detection completed within "
		          + record.getDetectionDurationTime() + "ms.)");

		LOG.debug("verification record = " + record);

		// Only the success path reaches this log. Failures go through logError above.
		Configuration.getSVLogger().log(record);

		return record;
	}


	/**
	 * Invokes the proper signature verification service for the file contained
	 * in the byte array. This is a convenience method which passes null for the
	 * user data.
	 * <p>
	 *
	 * @param fileData
	 *            the byte array (typically a file content data) to be verified.
	 * @param docType
	 *            The, optional, document type, as identified by the UI or CLI.
	 *            Can be null.
	 * @return the resulting {@link VerificationRecord}.
	 * @throws VerificationException
	 *             In case of an error detecting, identifying or verifying the
	 *             document.
	 * @throws VerifierNotConfiguredException
	 *             if the {@link VerifyClient} implementation couldn't be
	 *             configured.
	 */
	public static VerificationRecord verify(byte[] fileData, FormatDetector docType)
	throws VerificationException, VerifierNotConfiguredException {
		// Null user data is passed on to the verifier unchanged.
		return verify(fileData, docType, null);
	}

	/**
	 * Invokes the proper signature verification service for the file contained
	 * in the byte array together with its detached data. This is a convenience
	 * method which passes null for the user data.
	 * <p>
	 *
	 * @param fileData
	 *            the byte array (typically a file content data) to be verified.
	 * @param formFileDetachedArray
	 *            The byte array of the plaintext of the file to be verified.
	 * @param docType
	 *            The, optional, document type, as identified by the UI or CLI.
	 *            Can be null.
	 * @return the resulting {@link VerificationRecord}.
	 * @throws VerificationException
	 *             In case of an error detecting, identifying or verifying the
	 *             document.
	 * @throws VerifierNotConfiguredException
	 *             if the {@link VerifyClient} implementation couldn't be
	 *             configured.
	 */
	public static VerificationRecord verify(byte[] fileData, List<byte[]> formFileDetachedArray, FormatDetector docType)
	throws VerificationException, VerifierNotConfiguredException {
		// The private overload does not write into userData, so null is accepted here.
		return verify(fileData, formFileDetachedArray, docType, null);
	}

	/**
	 * Invokes the proper signature verification service for the file contained
	 * in the byte array.
	 * <p>
	 *
	 * @param fileData
	 *            the byte array (typically a file content data) to be verified.
	 * @param docType
	 *            The, optional, document type, as identified by the UI or CLI.
	 *            Can be null.
	 * @param userData
	 * 						A Map struct of class Map<String, Object> containing additional user data, that may be used
	 * 						from the specific format verificator plugin.
	 * @return the resulting {@link VerificationRecord}.
	 * @throws VerificationException
	 *             In case of an error detecting, identifying or verifying the
	 *             document.
	 * @throws VerifierNotConfiguredException
	 *             if the {@link VerifyClient} implementation couldn't be
	 *             configured.
	 */
	public static VerificationRecord verify(byte[] fileData, FormatDetector docType, Map<String, Object> userData)
	throws VerificationException, VerifierNotConfiguredException {

		LOG.debug("Verification service invoked "
		          + ((docType != null) ? ("for file type \"" + docType.getId() + "\"...")
		          : "..."));

		// Same order as the detached-data variant: identification first, then the stopwatch
		// starts.
		docType = assertFileTypeIsIdentified(fileData, docType);

		StopWatch sw = new StopWatch();

		sw.start();

		VerifyClient verifier = null;

		try {
			verifier = VerifyClientFactory.getInstance(docType.getId());

		} catch (VerifyClientConfigurationException e) {
			throw new VerificationException(e);
		}

		VerificationRecord record;
		try {
			// Uses the verifier call without detached data.
			record = verifier.verify(fileData, userData);
		} catch (VerificationException e) {
			// Only a VerificationException produces an error record, which is logged before the
			// same exception is rethrown.
			VerificationRecord errorRecord = new VerificationRecord();

			errorRecord.setFileSize(fileData.length);
			errorRecord.setFileType(docType);
			errorRecord.setFileHash(CryptUtil.calcHash(fileData, Configuration
									.getGeneralConfiguration("messagedigest.algorithm")));
			errorRecord.setFileHashAlgorithm(Configuration
							.getGeneralConfiguration("messagedigest.algorithm"));

			// Elapsed time up to the failure, since the stopwatch is still running.
			errorRecord.setVerificationDurationTime(sw.getTime());
			errorRecord.setDetectionDurationTime(docType.getDetectionDurationTime());

			Configuration.getSVLogger().logError(errorRecord, e);

			throw e;
		}

		record.setFileSize(fileData.length);
		record.setFileType(docType);
		record.setFileHash(CryptUtil.calcHash(fileData, Configuration
		                                      .getGeneralConfiguration("messagedigest.algorithm")));
		record.setFileHashAlgorithm(Configuration
		                            .getGeneralConfiguration("messagedigest.algorithm"));

		Iterator<SignatureVerificationResult> sigIt = record.getSignatureVerificationResultIterator();

		SignatureVerificationResult svr;
		while (sigIt.hasNext()) {
			svr = sigIt.next();

			svr.setCertificateAnnotation(Configuration.getCertificateAnnotation(svr
			                             .getIssuerName()));
		}

		VerifyFilter[] verifyFilters = null;

		try {
			verifyFilters = VerifyFilterFactory.getInstances(docType.getId());

		} catch (VerifyFilterConfigurationException e) {
			throw new VerificationException(e);
		}

		if (MiscUtil.isNotEmpty(verifyFilters)) {
			for (VerifyFilter verifyFilter : verifyFilters) {
				verifyFilter.applyFilter(record);
			}
		}

		// The stopwatch stops after filtering, so the duration excludes the logging below.
		sw.stop();

		long time = sw.getTime();

		record.setVerificationDurationTime(time);
		record.setDetectionDurationTime(docType.getDetectionDurationTime());

		LOG.debug("Verification completed within " + time
		          + "ms. (Detection completed within "
		          + record.getDetectionDurationTime() + "ms.)");

		LOG.debug("verification record = " + record);

		Configuration.getSVLogger().log(record);

		return record;
	}


	/**
	 * Ensures the file data is present and the document type is known,
	 * identifying it if none was provided.
	 *
	 * @param fileData
	 *            the byte array to be verified.
	 * @param docType
	 *            the provided document type, may be null.
	 * @return the provided or identified document type.
	 * @throws VerificationException
	 *             if the file data is empty or the type cannot be identified.
	 */
	private static FormatDetector assertFileTypeIsIdentified(byte[] fileData,
	                                                         FormatDetector docType) throws VerificationException {

		// Both null and zero-length data are rejected, before any identification is attempted.
		if (MiscUtil.isEmpty(fileData)) {
			throw new VerificationException(
			        "File data for verification is null or empty.");
		}

		// A type supplied by the caller is used as is, without checking it against the data.
		if (docType == null) {
			LOG
			.warn("Document file type not provided. Trying to identify document...");

			try {
				docType = IdentificationService.identify(fileData);
			} catch (IdentificationException e) {
				throw new VerificationException(e);
			}

			// Identification can finish without an exception and still find no type. That case is
			// also turned into a VerificationException.
			if (docType == null) {
				throw new VerificationException("Unable to identify document type.");
			}
		}

		return docType;
	}

	/**
	 * Constructor. Prevents instantiation.
	 */
	private VerificationService() { }
}
