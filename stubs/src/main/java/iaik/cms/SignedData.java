// Stand-in for IAIK CMS's iaik.cms.SignedData: a CMS SignedData read with BouncyCastle, IMPLICIT when it
// holds its content, EXPLICIT when the content is detached; its certificates can be replaced.
package iaik.cms;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;

public class SignedData {

  public static final int IMPLICIT = 1;
  public static final int EXPLICIT = 2;

  private CMSSignedData signedData;

  public SignedData(InputStream in) throws IOException {
    try {
      signedData = new CMSSignedData(in);
    } catch (CMSException e) {
      throw new IOException("No CMS signed data: " + e.getMessage(), e);
    }
  }

  public int getMode() {
    return signedData.isDetachedSignature() ? EXPLICIT : IMPLICIT;
  }

  public SignerInfo[] getSignerInfos() {
    List<SignerInfo> signerInfos = new ArrayList<SignerInfo>();
    for (SignerInformation si : signedData.getSignerInfos()) {
      SignerId sid = si.getSID();
      Attribute time = si.getSignedAttributes() == null ? null : si.getSignedAttributes().get(CMSAttributes.signingTime);
      signerInfos.add(new SignerInfo(
          sid.getIssuer() == null ? null : new IssuerAndSerialNumber(new Name(sid.getIssuer()), sid.getSerialNumber()),
          new AlgorithmID(new ObjectID(si.getDigestAlgOID())),
          time == null ? null : Time.getInstance(time.getAttrValues().getObjectAt(0)).getDate()));
    }
    return signerInfos.toArray(new SignerInfo[signerInfos.size()]);
  }

  public X509Certificate[] getCertificates() throws CertificateException, IOException {
    List<X509Certificate> certificates = new ArrayList<X509Certificate>();
    for (X509CertificateHolder holder : signedData.getCertificates().getMatches(null)) {
      certificates.add(new X509Certificate(holder.getEncoded()));
    }
    return certificates.toArray(new X509Certificate[certificates.size()]);
  }

  public void setCertificates(X509Certificate[] certificates) throws CertificateException, CMSException {
    signedData = CMSSignedData.replaceCertificatesAndCRLs(signedData, new JcaCertStore(Arrays.asList(certificates)),
        signedData.getAttributeCertificates(), signedData.getCRLs());
  }

  public byte[] getEncoded() throws IOException {
    return signedData.getEncoded();
  }
}
