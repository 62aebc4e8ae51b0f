// Stand-in for IAIK IXSIL's iaik.ixsil.util.Utils: Base64 (java.util.Base64).
package iaik.ixsil.util;

import iaik.ixsil.exceptions.UtilsException;

import java.util.Base64;

public class Utils {

  public static byte[] base64Encode(byte[] data) throws UtilsException {
    if (data == null) {
      throw new UtilsException("No data to encode", null);
    }
    return Base64.getEncoder().encode(data);
  }

  public static byte[] base64Decode(byte[] base64) throws UtilsException {
    try {
      return Base64.getMimeDecoder().decode(base64);
    } catch (IllegalArgumentException e) {
      throw new UtilsException("Invalid Base64 data", e);
    }
  }
}
