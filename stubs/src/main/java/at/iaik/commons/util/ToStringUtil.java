/*
 * Stand-in for IAIK's at.iaik.commons.util.ToStringUtil.
 */
package at.iaik.commons.util;

import java.util.List;

public final class ToStringUtil {

  private ToStringUtil() {
  }

  public static String[] toStringArray(Object[] values) {
    if (values == null) {
      return null;
    }
    String[] result = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = values[i] != null ? values[i].toString() : null;
    }
    return result;
  }

  /** The values joined by ", ". */
  public static String toString(Object[] values) {
    if (values == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < values.length; i++) {
      sb.append(i > 0 ? ", " : "").append(values[i]);
    }
    return sb.toString();
  }

  public static String toString(List<?> values) {
    return values == null ? null : toString(values.toArray());
  }

  /** Hex digits of each byte, separated by separator. */
  public static String toString(byte[] data, String separator, boolean upperCase) {
    if (data == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < data.length; i++) {
      if (i > 0 && separator != null) {
        sb.append(separator);
      }
      sb.append(String.format(upperCase ? "%02X" : "%02x", data[i] & 0xff));
    }
    return sb.toString();
  }
}
