/*
 * Stand-in for IAIK's at.iaik.commons.metadata.CommonsIAIK: library initialization.
 */
package at.iaik.commons.metadata;

import org.apache.log4j.Logger;

public final class CommonsIAIK {

  private static boolean inited = false;

  private CommonsIAIK() {
  }

  /** Logs the library in use once. */
  public static synchronized void init() {
    if (!inited) {
      Logger.getLogger(CommonsIAIK.class).info("at.iaik.commons stand-in initialized.");
      inited = true;
    }
  }
}
