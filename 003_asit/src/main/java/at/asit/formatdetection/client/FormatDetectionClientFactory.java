/*
 * Builds format-detection clients that all share one detector tree, parsed from an XML
 * configuration and held in static fields. initFormatDetectionClientFactory chooses the
 * configuration source and validates it against a bundled schema when that schema can be loaded.
 * It then parses the configuration into the root detector and records the URI it was resolved
 * from. createFormatDetectionClient runs that initialisation with no URI on first use, then gives
 * each new client the shared root and URI. Both methods synchronize on the class, so
 * initialisation and client creation never interleave.
 */
package at.asit.formatdetection.client;

import at.asit.formatdetection.FormatDetector;
import at.iaik.commons.data.Wrapper;
import at.iaik.commons.helper.xml.XMLErrorHandler;
import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import java.io.InputStream;

import javax.xml.validation.Schema;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public final class FormatDetectionClientFactory {

  /**
   *  Name of the web.xml init parameter that specifies the location
   *  from which the formatdetection configuration is loaded.
   */
  public static final String WEB_XML_INIT_PARAMETER = "formatdetection_config_uri";

  /**
   * Checked before the method parameter, so a non-empty value of this system property replaces any
   * URI passed to initFormatDetectionClientFactory.
   */
  private static final String CONFIGURATION_SYSTEM_PROPERTY =
      "formatdetection.configuration";
  /**
   * Classpath resource used only when neither the system property nor the parameter yields
   * configuration data.
   */
  private static final String CONFIGURATION_FAILSAFE_RESOURCE_URI =
      "at/asit/formatdetection/impl/formatdetection-config.xml";
  /**
   * Classpath schema used for validation; if it is missing or cannot be parsed, the configuration
   * is parsed without validation.
   */
  private static final String CONFIGURATION_SCHEMA_RESOURCE_URI =
      "at/asit/formatdetection/impl/formatdetection-config.xsd";

  /**
   * Both fields are assigned only after parsing finishes without an exception, so a failed load
   * leaves the previous values in place.
   */
  private static FormatDetector rootFormatDetector = null;
  private static String formatDetectionConfigURI = null;
  private static Logger log = Logger.getLogger(FormatDetectionClientFactory.class);

  private FormatDetectionClientFactory() {
  }

  public static synchronized FormatDetectionClient createFormatDetectionClient() throws FormatDetectionConfigurationException {
    if (rootFormatDetector == null) {
      initFormatDetectionClientFactory(null);
    }

    FormatDetectionClientImpl instance = new FormatDetectionClientImpl(rootFormatDetector);
    instance.setFormatDetectionConfigURI(formatDetectionConfigURI);
    return instance;
  }


  /**
   * A later call re-reads the configuration and replaces the shared root for clients created
   * afterwards.
   */
  public static synchronized void initFormatDetectionClientFactory(String formatDetectionConfigURI) throws FormatDetectionConfigurationException {
    byte[] xmlConfigData = null;

    Wrapper<String> resolvedURI = new Wrapper<String>();

    if (MiscUtil.isNotEmpty(System.getProperty(CONFIGURATION_SYSTEM_PROPERTY))) {
      formatDetectionConfigURI = System.getProperty(CONFIGURATION_SYSTEM_PROPERTY);

      if (MiscUtil.isNotEmpty(formatDetectionConfigURI)) {
        InputStream inputStream = IOUtil.getResourceAsStream(formatDetectionConfigURI, true, FormatDetectionClientFactory.class.getClassLoader(), resolvedURI);
        xmlConfigData = IOUtil.loadBinaryFromInputStream(inputStream);
      }
    }

    // Reached with the parameter's URI, or again with the property's URI if the first read
    // produced no data; unlike the failsafe step below, a failure here throws.
    if (MiscUtil.isEmpty(xmlConfigData) && MiscUtil.isNotEmpty(formatDetectionConfigURI)) {
      InputStream inputStream = IOUtil.getResourceAsStream(formatDetectionConfigURI, true, FormatDetectionClientFactory.class.getClassLoader(), resolvedURI);
      if (inputStream == null) {
        throw new FormatDetectionConfigurationException("Unable to find formatdetection configuration \"" + formatDetectionConfigURI + "\".");
      }
      xmlConfigData = IOUtil.loadBinaryFromInputStream(inputStream);

      if (MiscUtil.isEmpty(xmlConfigData)) {
        throw new FormatDetectionConfigurationException("Unable to load formatdetection configuration.");
      }
      log.debug("Formatdetection configuration successfully loaded.");
    }

    if (MiscUtil.isEmpty(xmlConfigData)) {
      log.debug("Formatdetection configuration ist not defined by system property \"" + CONFIGURATION_SYSTEM_PROPERTY +
          "\". Trying to load from \"" + CONFIGURATION_FAILSAFE_RESOURCE_URI + "\".");
      InputStream inputStream = IOUtil.getResourceAsStream(CONFIGURATION_FAILSAFE_RESOURCE_URI,
          FormatDetectionClientFactory.class.getClassLoader(), resolvedURI);
      xmlConfigData = IOUtil.loadBinaryFromInputStream(inputStream);
    }

    if (MiscUtil.isEmpty(xmlConfigData)) {
      throw new FormatDetectionConfigurationException("Configuration for formatdetection client could not be found.");
    }

    // When loading or parsing the schema fails, schema stays null and is passed to parseXML that
    // way, so the configuration is parsed unvalidated.
    byte[] schemaData = IOUtil.loadBinaryFromResource(CONFIGURATION_SCHEMA_RESOURCE_URI, FormatDetectionClientFactory.class.getClassLoader());

    Schema schema = null;
    if (schemaData != null) {
      try {
        schema = XMLUtil.parseSchema(schemaData);
      } catch (XMLException e) {
        log.warn("Parsing of configuration schema \"" + CONFIGURATION_SCHEMA_RESOURCE_URI + "\" failed. Loading unvalidated configuration.");
      }
    } else {
      log.warn("Could not load schema \"" + CONFIGURATION_SCHEMA_RESOURCE_URI + "\" failed. Loading unvalidated configuration.");
    }

    try {
      XMLErrorHandler errorHandler = new XMLErrorHandler(Level.WARN);
      Document xmlConfig = XMLUtil.parseXML(xmlConfigData, schema, errorHandler);

      rootFormatDetector = FormatDetectionConfigParser.parse(xmlConfig);
      // The qualified name is needed because the parameter shadows the static field; the stored
      // value is whatever location resolvedURI received from the load that succeeded.
      FormatDetectionClientFactory.formatDetectionConfigURI = resolvedURI.unwrap();

    } catch (XMLException e) {
      throw new FormatDetectionConfigurationException(e.getMessage());
    }

  }

}
