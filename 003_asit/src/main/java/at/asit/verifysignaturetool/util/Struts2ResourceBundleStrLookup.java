/*
 * Supplies message texts from the languages/applicationResources bundle in the given locale as a
 * commons-lang StrLookup, so that placeholder keys can be replaced by localized strings.
 */
package at.asit.verifysignaturetool.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang3.text.StrLookup;
import org.apache.log4j.Logger;

public class Struts2ResourceBundleStrLookup extends StrLookup {
  private static final Logger log = Logger.getLogger(Struts2ResourceBundleStrLookup.class);
  private static final String DEFAULT_MESSAGE_RESOURCES = "languages/applicationResources";
  private Locale locale;

  public Struts2ResourceBundleStrLookup (Locale locale) {
    this.locale = locale;
  }

  @Override
  public String lookup(String key) {
    try {
      ResourceBundle bundle = ResourceBundle.getBundle(DEFAULT_MESSAGE_RESOURCES, this.locale);
      return bundle.getString(key);
    } catch (MissingResourceException e) {
      log.debug("No message for key: "+key+" with country: "+this.locale.getCountry());
      return key;
    }
  }
}
