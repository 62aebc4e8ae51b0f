// Stand-in for IAIK CMS's iaik.cms.SecurityProvider: the provider of the cryptographic engines CMS uses
// (here the message digests), one for the whole process.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class SecurityProvider {

  private static SecurityProvider securityProvider_ = new IaikProvider();

  /** The JCA provider asked for the engines, null for the first that has them. */
  protected String providerName_;

  public static synchronized void setSecurityProvider(SecurityProvider securityProvider) {
    securityProvider_ = securityProvider;
  }

  public abstract MessageDigest getMessageDigest(AlgorithmID algorithm) throws NoSuchAlgorithmException;
}
