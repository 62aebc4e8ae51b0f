/*
 * Stand-in for IAIK's at.iaik.commons.util.MiscUtil: the small string, array and
 * collection helpers the verification tool calls.
 */
package at.iaik.commons.util;

import at.iaik.commons.data.DataPackage;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MiscUtil {

  private static final Pattern SYS_PROP = Pattern.compile("\\$\\{([^}]+)\\}");

  private MiscUtil() {
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isEmpty(byte[] b) {
    return b == null || b.length == 0;
  }

  public static boolean isEmpty(Object[] a) {
    return a == null || a.length == 0;
  }

  public static boolean isEmpty(Collection<?> c) {
    return c == null || c.isEmpty();
  }

  public static boolean isEmpty(DataPackage p) {
    return p == null || isEmpty(p.getData());
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  public static boolean isNotEmpty(byte[] b) {
    return !isEmpty(b);
  }

  public static boolean isNotEmpty(Object[] a) {
    return !isEmpty(a);
  }

  public static boolean isNotEmpty(Collection<?> c) {
    return !isEmpty(c);
  }

  public static boolean areAllNotEmpty(String[] values) {
    if (values == null) {
      return false;
    }
    for (String v : values) {
      if (isEmpty(v)) {
        return false;
      }
    }
    return true;
  }

  public static String getFirstNotEmpty(String[] values) {
    if (values != null) {
      for (String v : values) {
        if (isNotEmpty(v)) {
          return v;
        }
      }
    }
    return null;
  }

  public static void assertNotEmpty(String value, String name) {
    if (isEmpty(value)) {
      throw new IllegalArgumentException(name + " must not be empty.");
    }
  }

  @SafeVarargs
  public static <T> boolean in(T value, T... values) {
    if (values != null) {
      for (T v : values) {
        if (value == null ? v == null : value.equals(v)) {
          return true;
        }
      }
    }
    return false;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static Comparable max(Comparable[] values) {
    Comparable result = null;
    for (Comparable v : values) {
      if (result == null || (v != null && v.compareTo(result) > 0)) {
        result = v;
      }
    }
    return result;
  }

  public static String[] trim(String[] values) {
    if (values == null) {
      return null;
    }
    String[] result = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = values[i] == null ? null : values[i].trim();
    }
    return result;
  }

  /** Returns "package/path/of/clazz/" + resource. */
  public static String prependPackagePath(Class<?> clazz, String resource) {
    String pkg = clazz.getPackage() != null ? clazz.getPackage().getName() : "";
    return pkg.replace('.', '/') + "/" + resource;
  }

  /** Prepends the package path to each entry of the given array (in place). */
  public static String[] prependPackagePath(Class<?> clazz, String[] resources) {
    for (int i = 0; i < resources.length; i++) {
      resources[i] = prependPackagePath(clazz, resources[i]);
    }
    return resources;
  }

  public static String removeSucceedingSlash(String s) {
    while (s != null && (s.endsWith("/") || s.endsWith("\\"))) {
      s = s.substring(0, s.length() - 1);
    }
    return s;
  }

  public static String setPrecedingSlash(String s) {
    if (s == null || s.startsWith("/")) {
      return s;
    }
    return "/" + s;
  }

  public static String removeClosingHTMLCodeTag(String s) {
    return s == null ? null : s.replace("</code>", "");
  }

  /** Replaces each ${name} by the system property name (left as is when not set). */
  public static String substituteSysProps(String s) {
    if (s == null) {
      return null;
    }
    Matcher m = SYS_PROP.matcher(s);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String value = System.getProperty(m.group(1));
      m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
