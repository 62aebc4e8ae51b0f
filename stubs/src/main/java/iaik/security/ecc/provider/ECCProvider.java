// Stand-in for IAIK ECC's provider iaik.security.ecc.provider.ECCProvider: elliptic curve keys and ECDSA
// come from the BouncyCastle provider, which this registers.
package iaik.security.ecc.provider;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class ECCProvider {

  private ECCProvider() {
  }

  /** Adds the BouncyCastle provider at the end of the list, unless it is there already. */
  public static void addAsProvider() {
    if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
      Security.addProvider(new BouncyCastleProvider());
    }
  }
}
