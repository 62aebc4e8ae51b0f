/*
 * Verifies the CMS signature carried inside a CreateCMSSignatureResponse XML document. The
 * document is parsed into the response, whose CMS bytes are decoded as SignedData only to check
 * the mode and list the signers. Those original bytes are then sent to the remote verification
 * endpoint once per signer, using the signer's signing time, or the current time, as the
 * verification date. Each response becomes a CMS-typed result in one VerificationRecord, and the
 * detached-data variant always throws.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.VerificationType;
import at.asit.verifysignaturetool.verification.client.AbstractVerifyClient;
import asit.moa.client.ClientFactory;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse;
import at.iaik.commons.securitylayer.v11.CreateCMSSignatureResponse;
import at.iaik.commons.util.CMSUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.cms.SignedData;
import iaik.cms.SignerInfo;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * CreateCMSSignatureResponse Verification Client.
 * 
 */
public class CreateCMSSignatureResponseVerifyClientImpl extends AbstractVerifyClient {
		
	private static final Logger log = Logger.getLogger(CreateCMSSignatureResponseVerifyClientImpl.class);

	/**
	 * userData is not read; every exception in the try, including the VerificationExceptions
	 * thrown inside it, is wrapped again.
	 */
	@Override
	public VerificationRecord verify(Object candidate, Map<String, Object> userData) throws VerificationException {
		VerificationRecord verificationRecord = new VerificationRecord();

		try {
			Document document = assertCandidateIsDocument(candidate);
			
			SignedData signedData = null;
			CreateCMSSignatureResponse cmsResponse = null;
			// Errors while parsing either the XML response or its CMS bytes are wrapped, so both
			// variables are non-null after this block.
			try {
				cmsResponse = new CreateCMSSignatureResponse(document);
				signedData = new SignedData(new ByteArrayInputStream(cmsResponse.getCmsSignature()));
			} catch (Exception e) {
				throw new VerificationException(e);
			}

			// Explicit mode, where the content is not inside the structure, is rejected.
			if (signedData.getMode() == SignedData.EXPLICIT) {
				throw new VerificationException("Explicit mode not supported.");
			}

			// Client comes from ClientFactory and gets only the trust profile and endpoint; no
			// extended-validation setting is made here.
			VerifyCMSSignatureClient verifyCMSSignatureClient = ClientFactory.getVerifyCMSSignatureClient();
			verifyCMSSignatureClient.setTrustProfileID(Configuration.getMOASPConfiguration("trustprofile.id"));
			verifyCMSSignatureClient.setEndpointAddress(Configuration.getMOASPConfiguration("connection.url"));

			SignerInfo[] signerInfos = signedData.getSignerInfos();
			// Fails before any request when there are no signers.
			if (MiscUtil.isEmpty(signerInfos)) {
				throw new VerificationException("Unable to find signature infos.");
			}

			for (int i = 0; i < signerInfos.length; i++) {
				log.debug("Invoking signature verification #" + (i + 1) + "...");

				Date dateOfSignature = CMSUtil.getSigningTime(signerInfos[i]);

				Date dateOfVerification = dateOfSignature;

				// Without a signing time, the request uses the current date instead.
				if (dateOfVerification == null) {
					dateOfVerification = new Date();
					log.debug("Unable to find signing time. Assuming current date (" + dateOfVerification + ")...");
				}

				verifyCMSSignatureClient.setDateOfVerification(dateOfVerification);
				// The response's own CMS bytes are sent rather than a re-encoding, and the signer
				// is chosen by 1-based index, e.g. i = 0 selects signer 1.
				verifyCMSSignatureClient.setCMSSignature(cmsResponse.getCmsSignature());
				verifyCMSSignatureClient.setSignator(new int[] { i + 1 });

				VerifyCMSSignatureResponse verifyCMSSignatureResponse = verifyCMSSignatureClient.sendVerifyCMSSignatureRequest();

				// The result records the actual signing time, which may be null.
				SignatureVerificationResult svResult = new SignatureVerificationResult(verifyCMSSignatureResponse, dateOfSignature);
				svResult.setTypeOfVerification(VerificationType.CMS);
				verificationRecord.addSignatureVerificationResult(svResult);
			}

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
