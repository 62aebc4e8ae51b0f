/*
 * Stand-in for IAIK's at.iaik.commons.util.TextUtil: quoting values for log output.
 */
package at.iaik.commons.util;

public final class TextUtil {

  private TextUtil() {
  }

  public static String q(Object value) {
    return value == null ? "null" : "\"" + value + "\"";
  }

  public static String q(Object[] values) {
    if (values == null) {
      return "null";
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < values.length; i++) {
      sb.append(i > 0 ? ", " : "").append(q(values[i]));
    }
    return sb.toString();
  }
}
