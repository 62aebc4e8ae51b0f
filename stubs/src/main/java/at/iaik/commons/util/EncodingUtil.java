/*
 * Stand-in for IAIK's at.iaik.commons.util.EncodingUtil.
 */
package at.iaik.commons.util;

import java.nio.charset.Charset;

import org.apache.log4j.Logger;

public final class EncodingUtil {

  private EncodingUtil() {
  }

  /** Logs the platform's file encoding and default charset. */
  public static void logEncoding(Logger log) {
    log.info("file.encoding = " + System.getProperty("file.encoding") + ", default charset = " + Charset.defaultCharset());
  }
}
