// Stand-in for IAIK JCE's RSA key pair generator: the JDK generates, the private key is an
// iaik.security.rsa.RSAPrivateKey.
package iaik.security.rsa;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RSAKeyPairGenerator extends KeyPairGenerator {

  private final KeyPairGenerator jdk_;

  public RSAKeyPairGenerator() throws NoSuchAlgorithmException {
    super("RSA");
    jdk_ = KeyPairGenerator.getInstance("RSA", java.security.Security.getProvider("SunRsaSign"));
  }

  public void initialize(int keysize, SecureRandom random) {
    jdk_.initialize(keysize, random);
  }

  public KeyPair generateKeyPair() {
    KeyPair pair = jdk_.generateKeyPair();
    return new KeyPair(pair.getPublic(),
        new RSAPrivateKey((java.security.interfaces.RSAPrivateKey) pair.getPrivate()));
  }
}
