// Stand-in for IAIK CMS's iaik.cms.SignerInfo: one signer of a CMS SignedData, identified by the
// issuer and serial number of its certificate; one read from signed data knows its signing time.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.security.PrivateKey;
import java.util.Date;

public class SignerInfo {

  private final Object signerIdentifier;
  private final AlgorithmID digestAlgorithm;
  private Date signingTime;

  public SignerInfo(IssuerAndSerialNumber signerIdentifier, AlgorithmID digestAlgorithm, PrivateKey privateKey) {
    this.signerIdentifier = signerIdentifier;
    this.digestAlgorithm = digestAlgorithm;
  }

  /** A signer read from SignedData, with the signing time of its signed attributes (null if none). */
  SignerInfo(IssuerAndSerialNumber signerIdentifier, AlgorithmID digestAlgorithm, Date signingTime) {
    this(signerIdentifier, digestAlgorithm, (PrivateKey) null);
    this.signingTime = signingTime;
  }

  /** The IssuerAndSerialNumber (or subject key identifier) naming the signer certificate. */
  public Object getSignerIdentifier() {
    return signerIdentifier;
  }

  public AlgorithmID getDigestAlgorithm() {
    return digestAlgorithm;
  }

  /** Read by CMSUtil.getSigningTime. */
  public Date getSigningTime() {
    return signingTime;
  }
}
