/*
 * Stand-in for IAIK's at.iaik.commons.util.CryptUtil: message digests.
 */
package at.iaik.commons.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CryptUtil {

  private CryptUtil() {
  }

  public static byte[] calcHash(byte[] data, String algorithm) {
    try {
      return MessageDigest.getInstance(algorithm).digest(data);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalArgumentException("Unknown message digest algorithm \"" + algorithm + "\".", e);
    }
  }
}
