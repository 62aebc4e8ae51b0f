// Stand-in for IAIK CMS's iaik.cms.IaikProvider: the SecurityProvider on the JCA providers.
package iaik.cms;

import iaik.asn1.structures.AlgorithmID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IaikProvider extends SecurityProvider {

  public MessageDigest getMessageDigest(AlgorithmID algorithm) throws NoSuchAlgorithmException {
    return algorithm.getMessageDigestInstance();
  }
}
