/*
 * Verifies an implicit-mode CMS SignedData, given either parsed or as encoded bytes, by sending it
 * to a remote verification endpoint once for each signer and collecting every per-signer result
 * into one VerificationRecord. verify first turns the candidate into a SignedData through
 * assertCandidateIsSignedData. It then rejects explicit mode and data without signers, and tries
 * to add missing certificates over LDAP. For each signer it picks a verification date and asks for
 * that signer by its 1-based index. The distinct non-empty signature types from the results are
 * joined into the record's file type details, and the detached-data variant always throws.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.VerificationType;
import at.asit.verifysignaturetool.verification.client.AbstractVerifyClient;
import at.iaik.commons.ldap.LDAPClientFactory;
import at.iaik.commons.ldap.LDAPException;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse;
import at.iaik.commons.util.CMSUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.cms.SignedData;
import iaik.cms.SignerInfo;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * CMS Verification Client
 * 
 */
public class CMSVerifyClientImpl extends AbstractVerifyClient {

	/**
	 * Logger named after the runtime class, so subclasses log under their own name.
	 */
	private final Logger log = Logger.getLogger(this.getClass());

	/**
	 * Asserts and converts the "candidate" object to an iaik.cms.SignedData
	 * object.
	 * 
	 * @param candidate
	 * @return
	 * @throws VerificationException
	 */
	protected SignedData assertCandidateIsSignedData(Object candidate)
			throws VerificationException {

		SignedData signedData = null;

		// Byte arrays are parsed as encoded SignedData, with any parse error wrapped in
		// VerificationException; an already parsed SignedData is returned unchanged; anything
		// else, including null (instanceof is false for null), is rejected.
		if (candidate instanceof byte[]) {
			// Bytes are accepted but only logged at debug level as not the expected type.
			log.debug("Candidate should be of type " + SignedData.class.getName()
					+ " and not of type byte[].");
			try {
				signedData = new SignedData(new ByteArrayInputStream(
						(byte[]) candidate));
			} catch (Exception e) {
				throw new VerificationException(e);
			}
		} else if (candidate instanceof SignedData) {
			signedData = (SignedData) candidate;
		} else {
			throw new VerificationException("Candidate object has to be of type "
					+ SignedData.class.getName() + " resp. of type byte[].");
		}

		return signedData;
	}	

	
	/**
	 * userData is not read. Every exception in the try, including the VerificationExceptions
	 * thrown inside it, is wrapped again, so callers get a VerificationException whose cause may
	 * itself be one.
	 */
	@Override
	public VerificationRecord verify(Object candidate, Map<String, Object> userData) throws VerificationException {
		VerificationRecord verificationRecord = new VerificationRecord();

		try {
			SignedData signedData = assertCandidateIsSignedData(candidate);

			// Explicit mode, where the signed content is not carried inside the structure, is
			// rejected because only the encoded SignedData is sent for verification.
			if (signedData.getMode() == SignedData.EXPLICIT) {
				throw new VerificationException("Explicit mode not supported.");
			}

			// One client per call, configured once from configuration and reused for every signer;
			// only date, signature bytes and signer index change per iteration.
			VerifyCMSSignatureClient verifyCMSSignatureClient = new VerifyCMSSignatureClient();
			verifyCMSSignatureClient.setTrustProfileID(Configuration.getMOASPConfiguration("trustprofile.id"));
			verifyCMSSignatureClient.setEndpointAddress(Configuration.getMOASPConfiguration("connection.url"));
			verifyCMSSignatureClient.setExtendedValidation(Configuration.isFormValidationEnabled());

			SignerInfo[] signerInfos = signedData.getSignerInfos();
			// Fails before any network request when there are no signers.
			if (MiscUtil.isEmpty(signerInfos)) {
				throw new VerificationException("Unable to find signature infos.");
			}

			// Certificate completion runs before the loop so that getEncoded in the loop includes
			// any attached certificates; an LDAPException is only logged and verification
			// continues with the certificates already present.
			try {
				// if certificates require updates, attach them to the signedData object
				CMSUtil.completeMissingCertificatesByLDAP(signedData, LDAPClientFactory.getInstance());
			}
			catch (LDAPException e) {
				log.error(e);
			}

			// The set drops duplicate types, but its iteration order is unspecified, so the order
			// in the joined details may vary between runs.
			HashSet<String> signatureTypes = new HashSet<>();

			for (int i = 0; i < signerInfos.length; i++) {
				log.debug("Invoking signature verification #" + (i + 1) + "...");

				Date dateOfSignature = CMSUtil.getSigningTime(signerInfos[i]);

				// dateOfSignature is kept apart so the result records the real signing time, or
				// null, while the request uses the fallback date.
				Date dateOfVerification = dateOfSignature;

				if (dateOfVerification == null) {
					dateOfVerification = new Date();
					log.debug("Unable to find signing time. Assuming current date ("
							+ dateOfVerification + ")...");
				}

				verifyCMSSignatureClient.setDateOfVerification(dateOfVerification);
				// The whole SignedData is re-encoded on every iteration, and setSignator picks the
				// signer by 1-based index, e.g. i = 0 selects signer 1.
				verifyCMSSignatureClient.setCMSSignature(signedData.getEncoded());
				verifyCMSSignatureClient.setSignator(new int[] {i+1});

				VerifyCMSSignatureResponse verifyCMSSignatureResponse = verifyCMSSignatureClient.sendVerifyCMSSignatureRequest();

				SignatureVerificationResult svResult = new SignatureVerificationResult(verifyCMSSignatureResponse, dateOfSignature);
				svResult.setTypeOfVerification(VerificationType.CMS);
				verificationRecord.addSignatureVerificationResult(svResult);
				// Null or empty signature types are left out of the details.
				if (svResult.getSignatureType() != null && !svResult.getSignatureType().equalsIgnoreCase(""))
					signatureTypes.add(svResult.getSignatureType());

			}


			// Example: types A and B give "#{A}, #{B}"; no types give an empty string.
			String fileTypeDetails="";
			for(String signatureType : signatureTypes){
				if(!"".equals(fileTypeDetails))
					fileTypeDetails += ", ";
				fileTypeDetails += "#{"+signatureType+"}";
			}
			verificationRecord.setFileTypeDetails(fileTypeDetails);

		} catch (Exception e) {
			throw new VerificationException(e);
		}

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
