package at.asit.verifysignaturetool.verification.client.impl;

import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.VerificationType;
import at.asit.verifysignaturetool.verification.client.AbstractVerifyClient;
import at.iaik.commons.data.CMSSignedData;
import asit.moa.client.ClientFactory;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse;
import at.iaik.commons.util.CMSUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.cms.SignerInfo;
import iaik.smime.SignedContent;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class SMimeVerifyClientImpl extends AbstractVerifyClient {
  private final Logger log = Logger.getLogger(getClass());

  /**
   * @see AbstractVerifyClient#getSigningTime(SignedContent, int)
   * @see CMSUtil#getSigningTime(SignedContent, int)
   */
  @Override
  public Date getSigningTime(SignedContent signedContent, int signatorIndex) {
    return CMSUtil.getSigningTime(signedContent, signatorIndex);
  }

  /**
   * Asserts that the candidate is an object of type MimeMessage, resp. a byte
   * array from which we can create a MimeMessage object.
   * 
   * @param candidate
   *          the object to check
   * @return a MimeMessage created from the candidate
   * @throws VerificationException
   *           if either the candidate is not of type MimeMessage or a byte
   *           array or if a MimeMessage cannot be created from a byte array.
   */
  protected MimeMessage assertCandidateIsMimeMessage(Object candidate)
      throws VerificationException {
    MimeMessage mimeMessage = null;
    if (candidate instanceof byte[]) {
      log.debug("Candidate should be of type " + MimeMessage.class.getName()
          + " and not of type byte[].");
      try {
        Properties properties = new Properties();
        Session session = Session.getDefaultInstance(properties);
        mimeMessage = new MimeMessage(session, new ByteArrayInputStream(
            (byte[]) candidate));
      } catch (MessagingException e) {
        throw new VerificationException(e);
      }
    } else if (candidate instanceof MimeMessage) {
      mimeMessage = (MimeMessage) candidate;
    } else {
      throw new VerificationException("Candidate object has to be of type "
          + MimeMessage.class.getName() + " resp. of type byte[].");
    }
    return mimeMessage;
  }

  @Override
  public VerificationRecord verify(Object candidate,
      Map<String, Object> userData) throws VerificationException {
    VerificationRecord verificationRecord = new VerificationRecord();

    try {
      MimeMessage mimeMessage = assertCandidateIsMimeMessage(candidate);

      List<SignedContent> signedContents = CMSUtil
          .extractSignedContents(mimeMessage);

      // if mime message object's content is not signed
      if (signedContents.isEmpty()) {
        throw new VerificationException(
            "Unable to get signed content from mime message.");
      }

      // initialize the verification client
      VerifyCMSSignatureClient verifyCMSSignatureClient = ClientFactory
          .getVerifyCMSSignatureClient();
      verifyCMSSignatureClient.setTrustProfileID(Configuration
          .getMOASPConfiguration("trustprofile.id"));
      verifyCMSSignatureClient.setEndpointAddress(Configuration
          .getMOASPConfiguration("connection.url"));

      // iterate multiple signed contents (multiple signatures may be present -
      // also in case of several nested signatures - the signed content from all
      // signatures verified)
      for (SignedContent signedContent : signedContents) {
        // get all signer infos from current signed content
        SignerInfo[] signerInfos = signedContent.getSignerInfos();

        // throw exception, if signer infos are empty
        if (MiscUtil.isEmpty(signerInfos)) {
          throw new VerificationException(
              "Unable to retrieve signer infos.");
        }

        CMSSignedData cmsSignedData = CMSUtil.getCMSSignedData(signedContent);
        
        // now iterate all signer info objects
        for (int i = 1; i <= signerInfos.length; ++i) {
          log.debug("Invoking signature verification #" + i + "...");

          // get signing time
          Date dateOfSignature = getSigningTime(signedContent, i);
          Date dateOfVerification = dateOfSignature;
          // if no signing date is available the current date is used
          if (dateOfVerification == null) {
            dateOfVerification = new Date();
            log
                .debug("Unable to find signing time. Assuming current date ("
                    + dateOfVerification + ")...");
          }
          verifyCMSSignatureClient.setDateOfVerification(dateOfVerification);
          verifyCMSSignatureClient.setSignator(new int[] { i });

          // set cms signature and data object for verification request
          verifyCMSSignatureClient.setCMSSignature(cmsSignedData.getCmsSignature());
          verifyCMSSignatureClient.setDataObject(cmsSignedData.getDataObject());

          // do the actual verification
          VerifyCMSSignatureResponse verifyCMSSignatureResponse = verifyCMSSignatureClient
              .sendVerifyCMSSignatureRequest();

          // convert response to signature verification result
          SignatureVerificationResult svResult = new SignatureVerificationResult(
              verifyCMSSignatureResponse, dateOfSignature);
          // add type of verification
          svResult.setTypeOfVerification(VerificationType.CMS);

          // add signature verification result to result object
          verificationRecord.addSignatureVerificationResult(svResult);
        }
      }

      // return result object
      return verificationRecord;
    } catch (Exception e) {
      throw new VerificationException(e);
    }
  }

  @Override
  public VerificationRecord verify(Object candidate, List<byte[]> detachedData,
      Map<String, Object> userData) throws VerificationException {
    throw new VerificationException("Detached signatures of this type are not supported yet");
  }

}
