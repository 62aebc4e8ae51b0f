/*
 * Stand-in for IAIK's at.iaik.commons.jconfig.JConfigDefaultValidator: the assertions a
 * configuration validator runs in doValidate(). Each failed assertion is logged at its
 * level (ERROR when none is given) and raises the maximum severity found.
 */
package at.iaik.commons.jconfig;

import at.iaik.commons.util.MiscUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class JConfigDefaultValidator {

  private static final Logger log = Logger.getLogger(JConfigDefaultValidator.class);

  private final JConfigDefaultConfiguration cfg;
  private Level maxSeverity = Level.ALL;
  private String currentCategory;

  public JConfigDefaultValidator(JConfigDefaultConfiguration cfg) {
    this.cfg = cfg;
  }

  protected abstract void doValidate();

  public abstract String getApplicationName();

  /**
   * Runs doValidate().
   * @param logSummary log the result when done
   */
  public void validate(boolean logSummary) {
    maxSeverity = Level.ALL;
    currentCategory = null;
    doValidate();
    if (logSummary) {
      if (maxSeverity.isGreaterOrEqual(Level.ERROR)) {
        log.error(getApplicationName() + ": configuration is invalid (highest severity " + maxSeverity + ").");
      } else {
        log.info(getApplicationName() + ": configuration is valid.");
      }
    }
  }

  public Level getMaxSeverity() {
    return maxSeverity;
  }

  protected JConfigDefaultConfiguration getJConfigDefaultConfiguration() {
    return cfg;
  }

  protected void updateMaxSeverity(Level level) {
    if (level.isGreaterOrEqual(maxSeverity)) {
      maxSeverity = level;
    }
  }

  private boolean fail(Level level, String message) {
    log.log(level, "Configuration: " + message);
    updateMaxSeverity(level);
    return false;
  }

  protected boolean assertConfigurationWasLoaded(Level level) {
    return cfg.isMainConfigLoaded() || fail(level, "main configuration could not be loaded.");
  }

  /** Asserts that the category (path like "moa/sp") exists and makes it the current one. */
  protected boolean assertCategory(String category, Level level) {
    if (!cfg.containsCategory(category)) {
      return fail(level, "category \"" + category + "\" is missing.");
    }
    currentCategory = category;
    return true;
  }

  private String value(String category, String key) {
    if (category == null || !cfg.containsCategory(category)) {
      return null;
    }
    String value = cfg.getCategory(category).getProperty(key);
    return value != null ? value.trim() : null;
  }

  protected boolean assertProperty(String category, String key, Level level) {
    if (MiscUtil.isEmpty(value(category, key))) {
      return fail(level, "property \"" + key + "\" is missing in category \"" + category + "\".");
    }
    return true;
  }

  protected boolean assertProperty(String key, Level level) {
    return assertProperty(currentCategory, key, level);
  }

  protected boolean assertProperty(String key) {
    return assertProperty(key, Level.ERROR);
  }

  protected boolean assertProperty(String key, Pattern pattern) {
    if (!assertProperty(key)) {
      return false;
    }
    String value = value(currentCategory, key);
    return pattern.matcher(value).matches()
        || fail(Level.ERROR, "property \"" + key + "\" in category \"" + currentCategory + "\" does not match " + pattern + ".");
  }

  private boolean assertOneOf(String key, String[] allowed, boolean ignoreCase, Level level) {
    if (!assertProperty(key, level)) {
      return false;
    }
    String value = value(currentCategory, key);
    for (String a : allowed) {
      if (ignoreCase ? a.equalsIgnoreCase(value) : a.equals(value)) {
        return true;
      }
    }
    return fail(level, "property \"" + key + "\" in category \"" + currentCategory + "\" must be one of "
        + java.util.Arrays.toString(allowed) + ".");
  }

  protected boolean assertPropertyFormat(String key, String[] allowed, Level level) {
    return assertOneOf(key, allowed, false, level);
  }

  protected boolean assertPropertyIgnoreCase(String key, String[] allowed, Level level) {
    return assertOneOf(key, allowed, true, level);
  }

  protected boolean assertBooleanProperty(String key, Level level) {
    return assertOneOf(key, new String[] { "true", "false" }, true, level);
  }

  protected boolean assertBooleanProperty(String key) {
    return assertBooleanProperty(key, Level.ERROR);
  }

  protected boolean assertIntProperty(String key) {
    if (!assertProperty(key)) {
      return false;
    }
    try {
      Integer.parseInt(value(currentCategory, key));
      return true;
    } catch (NumberFormatException e) {
      return fail(Level.ERROR, "property \"" + key + "\" in category \"" + currentCategory + "\" is not an integer.");
    }
  }

  protected boolean assertMessageDigestProperty(String key) {
    if (!assertProperty(key)) {
      return false;
    }
    try {
      MessageDigest.getInstance(value(currentCategory, key));
      return true;
    } catch (NoSuchAlgorithmException e) {
      return fail(Level.ERROR, "property \"" + key + "\" in category \"" + currentCategory + "\" is no known message digest algorithm.");
    }
  }

  protected boolean assertURLProperty(String key, Level level) {
    if (!assertProperty(key, level)) {
      return false;
    }
    try {
      new URL(value(currentCategory, key));
      return true;
    } catch (MalformedURLException e) {
      return fail(level, "property \"" + key + "\" in category \"" + currentCategory + "\" is no valid URL.");
    }
  }

  protected boolean assertX500NameProperty(String category, String key, Level level) {
    if (!assertProperty(category, key, level)) {
      return false;
    }
    try {
      new X500Principal(value(category, key));
      return true;
    } catch (IllegalArgumentException e) {
      return fail(level, "property \"" + key + "\" in category \"" + category + "\" is no valid RFC 2253 name.");
    }
  }
}
