// Stand-in for IAIK JCE's provider iaik.security.provider.IAIK: a java.security.Provider named "IAIK" whose
// RSA key pairs come from iaik.security.rsa and whose digests and signatures are BouncyCastle's.
package iaik.security.provider;

import java.security.Provider;
import java.security.Security;

public class IAIK extends Provider {

  public IAIK() {
    super("IAIK", 1.0, "Stand-in for the IAIK JCE provider (JDK and BouncyCastle)");
    put("KeyPairGenerator.RSA", "iaik.security.rsa.RSAKeyPairGenerator");
    put("KeyFactory.RSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyFactorySpi");
    put("MessageDigest.MD5", "org.bouncycastle.jcajce.provider.digest.MD5$Digest");
    put("MessageDigest.SHA-1", "org.bouncycastle.jcajce.provider.digest.SHA1$Digest");
    put("MessageDigest.SHA-224", "org.bouncycastle.jcajce.provider.digest.SHA224$Digest");
    put("MessageDigest.SHA-256", "org.bouncycastle.jcajce.provider.digest.SHA256$Digest");
    put("MessageDigest.SHA-384", "org.bouncycastle.jcajce.provider.digest.SHA384$Digest");
    put("MessageDigest.SHA-512", "org.bouncycastle.jcajce.provider.digest.SHA512$Digest");
    put("MessageDigest.RIPEMD160", "org.bouncycastle.jcajce.provider.digest.RIPEMD160$Digest");
    put("Alg.Alias.MessageDigest.SHA", "SHA-1");
    put("Alg.Alias.MessageDigest.SHA1", "SHA-1");
    put("Alg.Alias.MessageDigest.SHA256", "SHA-256");
    put("Signature.SHA1withRSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi$SHA1");
    put("Signature.SHA256withRSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi$SHA256");
  }

  /** Adds this provider at the end of the list, unless a provider named IAIK is there already. */
  public static void addAsProvider() {
    if (Security.getProvider("IAIK") == null) {
      Security.addProvider(new IAIK());
    }
  }
}
