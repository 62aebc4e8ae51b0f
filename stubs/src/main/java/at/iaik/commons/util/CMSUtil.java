/*
 * Stand-in for IAIK's at.iaik.commons.util.CMSUtil: recognizing MIME and S/MIME
 * messages with JavaMail and reading their signatures with BouncyCastle's S/MIME; signing
 * times of CMS signers and their certificates from LDAP.
 */
package at.iaik.commons.util;

import at.iaik.commons.data.CMSSignedData;
import at.iaik.commons.ldap.LDAPClientFactory;
import at.iaik.commons.ldap.LDAPException;

import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.smime.SignedContent;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.mail.smime.SMIMESigned;

public final class CMSUtil {

  private CMSUtil() {
  }

  private static MimeMessage parse(byte[] data) throws MessagingException {
    return new MimeMessage(Session.getDefaultInstance(new Properties()), new ByteArrayInputStream(data));
  }

  /** True if the data is a MIME message, i.e. starts with headers that name its content type. */
  public static boolean isMime(byte[] data) throws MessagingException, IOException {
    if (data == null || data.length == 0) {
      return false;
    }
    MimeMessage message = parse(data);
    return message.getHeader("Content-Type") != null;
  }

  /** True if the MIME message is S/MIME signed (multipart/signed or pkcs7-mime signed-data). */
  public static boolean isSignedSMime(byte[] data) throws CMSUtilException {
    try {
      return isSigned(parse(data));
    } catch (MessagingException e) {
      throw new CMSUtilException("Unable to read MIME message: " + e.getMessage(), e);
    }
  }

  private static boolean isSigned(Part part) throws MessagingException {
    ContentType type = new ContentType(part.getContentType());
    if (type.match("multipart/signed")) {
      return true;
    }
    if (type.match("application/pkcs7-mime") || type.match("application/x-pkcs7-mime")) {
      String smimeType = type.getParameter("smime-type");
      return smimeType == null || "signed-data".equalsIgnoreCase(smimeType);
    }
    return false;
  }

  /**
   * The signed contents of an S/MIME message: that of its own signature, then those of the signatures
   * nested in it, from the outside in. Empty if the message is not signed.
   */
  public static List<SignedContent> extractSignedContents(MimeMessage message) throws CMSUtilException {
    List<SignedContent> signedContents = new ArrayList<SignedContent>();
    try {
      for (Part part = message; isSigned(part);) {
        SignedContent signedContent = new SignedContent(part.isMimeType("multipart/signed")
            ? new SMIMESigned((MimeMultipart) part.getContent()) : new SMIMESigned(part));
        signedContents.add(signedContent);
        part = signedContent.getContent();
      }
    } catch (Exception e) {
      throw new CMSUtilException("Unable to read the S/MIME signature: " + e.getMessage(), e);
    }
    return signedContents;
  }

  /** The CMS signature of the signed content and, if it is detached, the data it signs. */
  public static CMSSignedData getCMSSignedData(SignedContent signedContent) {
    return new CMSSignedData(signedContent.getCMSSignature(), signedContent.getDataObject());
  }

  /** The signing time of the signer (counted from 1) of the signed content, null if it has none. */
  public static Date getSigningTime(SignedContent signedContent, int signatorIndex) {
    return getSigningTime(signedContent.getSignerInfos()[signatorIndex - 1]);
  }

  /** The issuer and serial number of the signer certificate, null if the signer is identified otherwise. */
  public static IssuerAndSerialNumber getIssuerAndSerialNumber(SignerInfo signerInfo) {
    Object sid = signerInfo.getSignerIdentifier();
    return sid instanceof IssuerAndSerialNumber ? (IssuerAndSerialNumber) sid : null;
  }

  /** The signing time of the signer's signed attributes, null if it has none. */
  public static Date getSigningTime(SignerInfo signerInfo) {
    return signerInfo.getSigningTime();
  }

  /**
   * Adds to the signed data the certificate of each signer that it lacks, fetched from the LDAP
   * directory registered for the signer's issuer.
   */
  public static void completeMissingCertificatesByLDAP(SignedData signedData, LDAPClientFactory factory)
      throws LDAPException {
    try {
      List<X509Certificate> certificates = new ArrayList<X509Certificate>(Arrays.asList(signedData.getCertificates()));
      int present = certificates.size();
      for (SignerInfo signerInfo : signedData.getSignerInfos()) {
        IssuerAndSerialNumber ias = getIssuerAndSerialNumber(signerInfo);
        boolean found = ias == null;
        for (int i = 0; !found && i < certificates.size(); i++) {
          found = ias.equals(new IssuerAndSerialNumber(certificates.get(i)));
        }
        if (!found) {
          certificates.add(factory.createClient(ias.getIssuer()).retrieveCertificate(ias.getSerialNumber()));
        }
      }
      if (certificates.size() > present) {
        signedData.setCertificates(certificates.toArray(new X509Certificate[certificates.size()]));
      }
    } catch (LDAPException e) {
      throw e;
    } catch (Exception e) {
      throw new LDAPException("Unable to complete the certificates of the signed data: " + e.getMessage(), e);
    }
  }
}
