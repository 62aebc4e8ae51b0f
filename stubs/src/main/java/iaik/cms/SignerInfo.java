// Stand-in for IAIK CMS's iaik.cms.SignerInfo: one signer of a CMS SignedData, identified by the
// issuer and serial number of its certificate, with its algorithms, attributes and signature value;
// one read from signed data knows its signing time.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;

import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Date;

public class SignerInfo {

  private final Object signerIdentifier;
  private final AlgorithmID digestAlgorithm;
  private final AlgorithmID signatureAlgorithm;
  private Date signingTime;
  private Attribute[] signedAttributes = new Attribute[0];
  private Attribute[] unsignedAttributes = new Attribute[0];
  private byte[] signatureValue;

  public SignerInfo(IssuerAndSerialNumber signerIdentifier, AlgorithmID digestAlgorithm, PrivateKey privateKey) {
    this(signerIdentifier, digestAlgorithm, AlgorithmID.rsaEncryption, privateKey);
  }

  public SignerInfo(Object signerIdentifier, AlgorithmID digestAlgorithm, AlgorithmID signatureAlgorithm,
      PrivateKey privateKey) {
    this.signerIdentifier = signerIdentifier;
    this.digestAlgorithm = digestAlgorithm;
    this.signatureAlgorithm = signatureAlgorithm;
  }

  /** A signer read from SignedData, with the signing time of its signed attributes (null if none). */
  SignerInfo(IssuerAndSerialNumber signerIdentifier, AlgorithmID digestAlgorithm, AlgorithmID signatureAlgorithm,
      Date signingTime) {
    this(signerIdentifier, digestAlgorithm, signatureAlgorithm, (PrivateKey) null);
    this.signingTime = signingTime;
  }

  /** The IssuerAndSerialNumber (or subject key identifier) naming the signer certificate. */
  public Object getSignerIdentifier() {
    return signerIdentifier;
  }

  public AlgorithmID getDigestAlgorithm() {
    return digestAlgorithm;
  }

  public AlgorithmID getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  /** Read by CMSUtil.getSigningTime. */
  public Date getSigningTime() {
    return signingTime;
  }

  public Attribute[] getSignedAttributes() {
    return signedAttributes;
  }

  public void setSignedAttributes(Attribute[] signedAttributes) {
    this.signedAttributes = signedAttributes;
  }

  public Attribute[] getUnsignedAttributes() {
    return unsignedAttributes;
  }

  public void setUnsignedAttributes(Attribute[] unsignedAttributes) {
    this.unsignedAttributes = unsignedAttributes;
  }

  public void addUnSignedAttribute(Attribute attribute) {
    unsignedAttributes = Arrays.copyOf(unsignedAttributes, unsignedAttributes.length + 1);
    unsignedAttributes[unsignedAttributes.length - 1] = attribute;
  }

  public byte[] getSignatureValue() {
    return signatureValue;
  }

  public void setSignatureValue(byte[] signatureValue) {
    this.signatureValue = signatureValue;
  }
}
