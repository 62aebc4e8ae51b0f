// Stand-in for IAIK CMS's iaik.cms.SecurityProvider: the provider of the engines the CMS classes use
// (here the message digests SignedData calculates); one is set for all.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityProvider {

  private static SecurityProvider securityProvider = new IaikProvider();

  /** The name of the JCA provider asked first, null for any. */
  protected String providerName_;

  public static void setSecurityProvider(SecurityProvider provider) {
    securityProvider = provider;
  }

  public static SecurityProvider getSecurityProvider() {
    return securityProvider;
  }

  public MessageDigest getMessageDigest(AlgorithmID algorithm) throws NoSuchAlgorithmException {
    return algorithm.getMessageDigestInstance();
  }
}
