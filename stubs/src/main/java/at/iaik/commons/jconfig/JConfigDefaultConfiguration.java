/*
 * Stand-in for IAIK's at.iaik.commons.jconfig.JConfigDefaultConfiguration: a jConfig
 * (org.jconfig, nested categories) main configuration with a default configuration
 * whose categories and properties fill in what the main one lacks.
 */
package at.iaik.commons.jconfig;

import at.iaik.commons.data.Wrapper;
import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jconfig.Category;
import org.jconfig.Configuration;
import org.jconfig.NestedCategory;
import org.jconfig.parser.NestedConfigParser;

public class JConfigDefaultConfiguration {

  private static final Logger log = Logger.getLogger(JConfigDefaultConfiguration.class);

  private final Configuration config;
  private final boolean mainConfigLoaded;
  private String mainConfigURI;
  private String defaultConfigURI;

  /**
   * @param mainConfig    the main configuration (may be null)
   * @param defaultConfig the default configuration (may be null)
   */
  public JConfigDefaultConfiguration(Configuration mainConfig, Configuration defaultConfig) {
    mainConfigLoaded = mainConfig != null;
    if (mainConfig == null) {
      config = defaultConfig != null ? defaultConfig : new NestedConfigParser().parse(emptyDocument(), "empty");
    } else {
      config = mainConfig;
      if (defaultConfig != null) {
        for (String name : defaultConfig.getCategoryNames()) {
          if (name.indexOf('/') < 0) {
            Category defaultCategory = defaultConfig.getCategory(name);
            if (!config.containsCategory(name)) {
              config.setCategory(defaultCategory);
            } else {
              merge(config.getCategory(name), defaultCategory);
            }
          }
        }
      }
    }
  }

  /**
   * Loads the main configuration from the location in the given system property (or
   * mainURI if that is not set) and the default configuration from defaultURI; each
   * location is a file, a URL or a class path resource.
   */
  public static JConfigDefaultConfiguration getInstance(String systemProperty, String mainURI, String defaultURI)
      throws JConfigDefaultConfigurationException {
    String location = System.getProperty(systemProperty);
    if (MiscUtil.isEmpty(location)) {
      location = mainURI;
    }
    Wrapper<String> mainResolved = new Wrapper<String>();
    Wrapper<String> defaultResolved = new Wrapper<String>();
    Configuration main = load(location, mainResolved);
    Configuration def = load(defaultURI, defaultResolved);
    JConfigDefaultConfiguration result = new JConfigDefaultConfiguration(main, def);
    result.mainConfigURI = mainResolved.unwrap();
    result.defaultConfigURI = defaultResolved.unwrap();
    return result;
  }

  private static Configuration load(String uri, Wrapper<String> resolved) throws JConfigDefaultConfigurationException {
    InputStream in = IOUtil.getResourceAsStream(uri, true, JConfigDefaultConfiguration.class.getClassLoader(), resolved);
    if (in == null) {
      log.warn("Configuration \"" + uri + "\" not found.");
      return null;
    }
    try {
      Configuration cfg = new NestedConfigParser().parse(XMLUtil.parseXML(IOUtil.loadBinaryFromInputStream(in)), uri);
      log.debug("Configuration loaded from \"" + resolved.unwrap() + "\".");
      return cfg;
    } catch (XMLException e) {
      throw new JConfigDefaultConfigurationException("Unable to parse configuration \"" + uri + "\": " + e.getMessage(), e);
    }
  }

  private static org.w3c.dom.Document emptyDocument() {
    try {
      return XMLUtil.parseXML("<properties/>".getBytes("UTF-8"));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Adds the properties and child categories of def that target lacks. */
  @SuppressWarnings("unchecked")
  private static void merge(Category target, Category def) {
    for (Map.Entry<Object, Object> e : def.getProperties().entrySet()) {
      if (target.getProperty((String) e.getKey()) == null) {
        target.setProperty((String) e.getKey(), (String) e.getValue());
      }
    }
    if (target instanceof NestedCategory && def instanceof NestedCategory) {
      for (Iterator<Category> it = ((NestedCategory) def).getChildCategories().iterator(); it.hasNext();) {
        Category child = it.next();
        NestedCategory existing = ((NestedCategory) target).getCategory(child.getCategoryName());
        if (existing == null) {
          ((NestedCategory) target).addCategory(child);
        } else {
          merge(existing, child);
        }
      }
    }
  }

  /** True if the category (a path like "moa/sp") exists. */
  public boolean containsCategory(String name) {
    return config.containsCategory(name);
  }

  public Category getCategory(String name) {
    return config.getCategory(name);
  }

  public String getProperty(String key, String defaultValue, String category) {
    return config.getProperty(key, defaultValue, category);
  }

  public String[] getArrayProperty(String key, String[] defaultValue, String category) {
    return config.getArray(key, defaultValue, category);
  }

  public boolean getBooleanProperty(String key, boolean defaultValue, String category) {
    return config.getBooleanProperty(key, defaultValue, category);
  }

  public int getIntProperty(String key, int defaultValue, String category) {
    return config.getIntProperty(key, defaultValue, category);
  }

  public long getLongProperty(String key, long defaultValue, String category) {
    return config.getLongProperty(key, defaultValue, category);
  }

  public boolean isMainConfigLoaded() {
    return mainConfigLoaded;
  }

  /** The resolved location of the main configuration, null if none was loaded. */
  public String getMainConfigURI() {
    return mainConfigURI;
  }

  public String getDefaultConfigURI() {
    return defaultConfigURI;
  }
}
