/*
 * Stand-in for IAIK's at.iaik.commons.util.CMSUtil: recognizing MIME and S/MIME
 * messages with JavaMail; signing times of CMS signers and their certificates from LDAP.
 */
package at.iaik.commons.util;

import at.iaik.commons.ldap.LDAPClientFactory;
import at.iaik.commons.ldap.LDAPException;

import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;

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
      ContentType type = new ContentType(parse(data).getContentType());
      if (type.match("multipart/signed")) {
        return true;
      }
      if (type.match("application/pkcs7-mime") || type.match("application/x-pkcs7-mime")) {
        String smimeType = type.getParameter("smime-type");
        return smimeType == null || "signed-data".equalsIgnoreCase(smimeType);
      }
      return false;
    } catch (MessagingException e) {
      throw new CMSUtilException("Unable to read MIME message: " + e.getMessage(), e);
    }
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
