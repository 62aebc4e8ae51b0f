// Stand-in for IAIK S/MIME's iaik.smime.SignedContent: the signed content of an S/MIME message
// (multipart/signed or application/pkcs7-mime signed-data), read with BouncyCastle's S/MIME: its CMS
// signature, the canonical bytes it signs when they stand beside it, and the signed body part.
package iaik.smime;

import iaik.cms.SignedData;
import iaik.cms.SignerInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.mail.smime.SMIMESigned;

public class SignedContent {

  private final byte[] cmsSignature;
  private final byte[] dataObject;
  private final SignedData signedData;
  private final MimeBodyPart content;

  public SignedContent(SMIMESigned signed) throws IOException, CMSException {
    cmsSignature = signed.getEncoded();
    signedData = new SignedData(new ByteArrayInputStream(cmsSignature));
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    signed.getSignedContent().write(data);
    dataObject = signedData.getMode() == SignedData.EXPLICIT ? data.toByteArray() : null;
    content = signed.getContent();
  }

  public SignerInfo[] getSignerInfos() {
    return signedData.getSignerInfos();
  }

  public byte[] getCMSSignature() {
    return cmsSignature;
  }

  /** The signed bytes of a detached (multipart/signed) signature, null when the signature holds them. */
  public byte[] getDataObject() {
    return dataObject;
  }

  /** The signed body part. */
  public MimeBodyPart getContent() {
    return content;
  }
}
