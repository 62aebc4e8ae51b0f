// Stand-in for IAIK CMS's iaik.cms.SignedData: a CMS SignedData read or made with BouncyCastle, IMPLICIT when it
// holds its content, EXPLICIT when the content is detached; its certificates and signers can be replaced.
package iaik.cms;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;

public class SignedData {

  public static final int IMPLICIT = 1;
  public static final int EXPLICIT = 2;

  private CMSSignedData signedData;
  private byte[] content;
  private final Map<AlgorithmID, byte[]> messageDigests = new HashMap<AlgorithmID, byte[]>();

  public SignedData(InputStream in) throws IOException {
    try {
      signedData = new CMSSignedData(in);
    } catch (CMSException e) {
      throw new IOException("No CMS signed data: " + e.getMessage(), e);
    }
  }

  /** New signed data of the content, without signers yet. */
  public SignedData(byte[] content, int mode) throws CMSException {
    this.content = content;
    signedData = new CMSSignedDataGenerator().generate(new CMSProcessableByteArray(content), mode == IMPLICIT);
  }

  public int getMode() {
    return signedData.isDetachedSignature() ? EXPLICIT : IMPLICIT;
  }

  public SignerInfo[] getSignerInfos() {
    List<SignerInfo> signerInfos = new ArrayList<SignerInfo>();
    for (SignerInformation si : signedData.getSignerInfos()) {
      SignerId sid = si.getSID();
      org.bouncycastle.asn1.cms.Attribute time = si.getSignedAttributes() == null ? null
          : si.getSignedAttributes().get(CMSAttributes.signingTime);
      // A signer identified by subject key identifier has no issuer, so this stub gives it a null
      // identifier, whereas IAIK CMS returns its key identifier.
      SignerInfo signerInfo = new SignerInfo(
          sid.getIssuer() == null ? null : new IssuerAndSerialNumber(new Name(sid.getIssuer()), sid.getSerialNumber()),
          new AlgorithmID(new ObjectID(si.getDigestAlgOID())), new AlgorithmID(new ObjectID(si.getEncryptionAlgOID())),
          time == null ? null : Time.getInstance(time.getAttrValues().getObjectAt(0)).getDate());
      signerInfo.setSignedAttributes(attributes(si.getSignedAttributes()));
      signerInfo.setUnsignedAttributes(attributes(si.getUnsignedAttributes()));
      signerInfo.setSignatureValue(si.getSignature());
      signerInfos.add(signerInfo);
    }
    return signerInfos.toArray(new SignerInfo[signerInfos.size()]);
  }

  private static Attribute[] attributes(AttributeTable table) {
    ASN1EncodableVector v = table == null ? new ASN1EncodableVector() : table.toASN1EncodableVector();
    Attribute[] attributes = new Attribute[v.size()];
    for (int i = 0; i < v.size(); i++) {
      attributes[i] = new Attribute(org.bouncycastle.asn1.cms.Attribute.getInstance(v.get(i)));
    }
    return attributes;
  }

  private static ASN1Set set(Attribute[] attributes) {
    if (attributes == null || attributes.length == 0) {
      return null;
    }
    ASN1EncodableVector v = new ASN1EncodableVector();
    for (Attribute a : attributes) {
      v.add(a.toASN1Object());
    }
    return new DERSet(v);
  }

  private static AlgorithmIdentifier identifier(AlgorithmID algorithm) {
    return new AlgorithmIdentifier(new ASN1ObjectIdentifier(algorithm.getAlgorithm().getID()));
  }

  public void addSignerInfo(SignerInfo signerInfo) {
    // This stub handles only issuer-and-serial identifiers: any other identifier fails this cast
    // with a ClassCastException, unlike IAIK CMS, which also accepts subject key identifiers. The
    // signature value must already be set on the SignerInfo, as it is copied as it stands.
    IssuerAndSerialNumber ias = (IssuerAndSerialNumber) signerInfo.getSignerIdentifier();
    List<ASN1Encodable> signers = new ArrayList<ASN1Encodable>();
    for (SignerInformation si : signedData.getSignerInfos()) {
      signers.add(si.toASN1Structure());
    }
    X500Name issuer;
    try {
      issuer = X500Name.getInstance(ias.getIssuer().getEncoded());
    } catch (IOException e) {
      throw new CMSRuntimeException("Unreadable issuer name: " + e.getMessage(), e);
    }
    signers.add(new org.bouncycastle.asn1.cms.SignerInfo(
        new SignerIdentifier(new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(issuer, ias.getSerialNumber())),
        identifier(signerInfo.getDigestAlgorithm()), set(signerInfo.getSignedAttributes()),
        identifier(signerInfo.getSignatureAlgorithm()), new DEROctetString(signerInfo.getSignatureValue()),
        set(signerInfo.getUnsignedAttributes())));
    setSigners(signers);
  }

  /** Removes the signers of that identifier. */
  public void removeSignerInfo(Object signerIdentifier) {
    List<ASN1Encodable> signers = new ArrayList<ASN1Encodable>();
    SignerInfo[] signerInfos = getSignerInfos();
    int i = 0;
    for (SignerInformation si : signedData.getSignerInfos()) {
      if (!signerIdentifier.equals(signerInfos[i++].getSignerIdentifier())) {
        signers.add(si.toASN1Structure());
      }
    }
    setSigners(signers);
  }

  /** The same signed data with these signer infos and the digest algorithms they use. */
  private void setSigners(List<ASN1Encodable> signers) {
    List<ASN1Encodable> digestAlgorithms = new ArrayList<ASN1Encodable>();
    for (ASN1Encodable s : signers) {
      AlgorithmIdentifier digest = org.bouncycastle.asn1.cms.SignerInfo.getInstance(s).getDigestAlgorithm();
      if (!digestAlgorithms.contains(digest)) {
        digestAlgorithms.add(digest);
      }
    }
    org.bouncycastle.asn1.cms.SignedData old =
        org.bouncycastle.asn1.cms.SignedData.getInstance(signedData.toASN1Structure().getContent());
    try {
      signedData = new CMSSignedData(new ContentInfo(CMSObjectIdentifiers.signedData, new org.bouncycastle.asn1.cms.SignedData(
          new DERSet(digestAlgorithms.toArray(new ASN1Encodable[0])), old.getEncapContentInfo(), old.getCertificates(),
          old.getCRLs(), new DERSet(signers.toArray(new ASN1Encodable[0])))));
    } catch (CMSException e) {
      throw new CMSRuntimeException("Unable to replace the signers: " + e.getMessage(), e);
    }
  }

  public AlgorithmID[] getDigestAlgorithms() {
    List<AlgorithmID> algorithms = new ArrayList<AlgorithmID>();
    for (AlgorithmIdentifier a : signedData.getDigestAlgorithmIDs()) {
      algorithms.add(new AlgorithmID(new ObjectID(a.getAlgorithm().getId())));
    }
    return algorithms.toArray(new AlgorithmID[algorithms.size()]);
  }

  /** Sets the digest of the content (the content itself need not be known then). */
  public void setMessageDigest(AlgorithmID digestAlgorithm, byte[] digest) {
    messageDigests.put(digestAlgorithm, digest);
  }

  /** The digest of the content: the one set, else calculated. */
  public byte[] getMessageDigest(AlgorithmID digestAlgorithm) throws NoSuchAlgorithmException {
    byte[] digest = messageDigests.get(digestAlgorithm);
    if (digest == null) {
      byte[] data = content != null ? content
          : signedData.getSignedContent() == null ? null : (byte[]) signedData.getSignedContent().getContent();
      if (data == null) {
        throw new CMSRuntimeException("No content and no message digest for " + digestAlgorithm, null);
      }
      digest = digestAlgorithm.getMessageDigestInstance().digest(data);
    }
    return digest;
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
