/*
 * Stand-in for IAIK's at.iaik.commons.util.CMSUtil: recognizing MIME and S/MIME
 * messages with JavaMail.
 */
package at.iaik.commons.util;

import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignerInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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
}
