// Stand-in for IAIK JCE's iaik.security.rsa.RSAPrivateKey: an RSA private key of the IAIK provider,
// wrapping the JDK's key.
package iaik.security.rsa;

import java.math.BigInteger;

public class RSAPrivateKey implements java.security.interfaces.RSAPrivateKey {

  private final java.security.interfaces.RSAPrivateKey key_;

  public RSAPrivateKey(java.security.interfaces.RSAPrivateKey key) {
    key_ = key;
  }

  public BigInteger getPrivateExponent() {
    return key_.getPrivateExponent();
  }

  public BigInteger getModulus() {
    return key_.getModulus();
  }

  public String getAlgorithm() {
    return key_.getAlgorithm();
  }

  public String getFormat() {
    return key_.getFormat();
  }

  public byte[] getEncoded() {
    return key_.getEncoded();
  }
}
