// Stand-in for IAIK CMS's iaik.cms.SignerInfo: one signer of a CMS SignedData, identified by the
// issuer and serial number of its certificate.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.security.PrivateKey;

public class SignerInfo {

  private final Object signerIdentifier;
  private final AlgorithmID digestAlgorithm;

  public SignerInfo(IssuerAndSerialNumber signerIdentifier, AlgorithmID digestAlgorithm, PrivateKey privateKey) {
    this.signerIdentifier = signerIdentifier;
    this.digestAlgorithm = digestAlgorithm;
  }

  /** The IssuerAndSerialNumber (or subject key identifier) naming the signer certificate. */
  public Object getSignerIdentifier() {
    return signerIdentifier;
  }

  public AlgorithmID getDigestAlgorithm() {
    return digestAlgorithm;
  }
}
