package at.asit.verifysignaturetool.config;

import at.asit.formatdetection.client.FormatDetectionClient;
import at.asit.formatdetection.client.FormatDetectionClientFactory;
import at.asit.formatdetection.client.FormatDetectionClientImpl;
import at.asit.formatdetection.client.FormatDetectionConfigurationException;
import at.asit.verifysignaturetool.webservice.utils.Constants;
import at.iaik.commons.jconfig.JConfigDefaultConfiguration;
import at.iaik.commons.jconfig.JConfigDefaultConfigurationException;
import at.iaik.commons.jconfig.JConfigDefaultValidator;
import at.iaik.commons.ldap.LDAPClientFactory;
import at.iaik.commons.ldap.LDAPMapping;
import at.iaik.commons.metadata.CommonsIAIK;
import at.iaik.commons.util.CacheUtil;
import at.iaik.commons.util.EncodingUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.asn1.ObjectID;
import iaik.security.ecc.provider.ECCProvider;
import iaik.security.provider.IAIK;
import iaik.utils.RFC2253NameParser;
import iaik.xml.crypto.XSecProvider;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of application configuration & initialization.
 * 
 */
public final class Configuration extends JConfigMapper {
    /**
     * Application name.
     */
    public static final String APPLICATION_NAME = "Signature Verification Service";

    /**
     * WEB.XML init parameter for application configuration URI.
     */
    public static final String WEB_XML_INIT_PARAMETER = "application_config_uri";

    /**
     * Name of the system property holding the main configuration resource
     * URI (<code>"signatureverification.configuration"</code>).
     */
    public static final String MAIN_CFG_SYSTEM_PROPERTY = "signatureverification.configuration";

    /**
     * Main configuration resource URI,
     * 
     * This variable may also be overridden by system property
     * {@link Configuration#MAIN_CFG_SYSTEM_PROPERTY}.
     */
    public static final String MAIN_CFG_RESOURCE_URI = "application_config.xml";

    /**
     * Default configuration resource URI.
     */
    public static final String DEFAULT_CFG_RESOURCE_URI = "at/asit/verifysignaturetool/config/application_default_config.xml";

    /**
     * Logger instance.
     */
    private static Logger log = Logger.getLogger(Configuration.class);

    /**
     * Indicates, whether application config has already been processed and
     * merged.
     */
    private static boolean inited = false;

    /**
     * Used config URI.
     */
    private static String mainConfigURI = null;

    /**
     * Private constructor.
     */
    private Configuration() {
	// nothing
    }

    /**
     * Initialize configuration.
     * <p>
     * The method tries to evaluate main config URI using following sources:
     * <ol>
     * <li>{@link Configuration#mainConfigURI}</li>
     * <li>{@link Configuration#MAIN_CFG_SYSTEM_PROPERTY}
     * <code>signatureverification.configuration</code> property</li>
     * <li>{@link Configuration#MAIN_CFG_RESOURCE_URI} constant.</li>
     * </ol>
     * </p>
     * 
     * @throws JConfigDefaultConfigurationException
     */
    public static void init() throws JConfigDefaultConfigurationException {
	Configuration.init(Configuration.mainConfigURI);
    }

    /**
     * Checks, whether configuration has already been inited or not.
     * 
     * @return true if configuration has been already inited.
     */
    public static boolean isConfigurationInited() {
	return Configuration.inited;
    }

    /**
     * Initialize configuration.
     * <p>
     * The method tries to evaluate main config URI using following sources:
     * <ol>
     * <li>parameter configURI</li>
     * <li>{@link Configuration#MAIN_CFG_SYSTEM_PROPERTY}
     * <code>signatureverification.configuration</code> property</li>
     * <li>{@link Configuration#MAIN_CFG_RESOURCE_URI} constant.</li>
     * </ol>
     * </p>
     * 
     * @param configURI
     *            URI of main configuration to be used (may be overidden by
     *            MAIN_CFG_SYSTEM_PROPERTY).
     * 
     * @throws JConfigDefaultConfigurationException
     *             if error occurs during configuration.
     */
    public static synchronized void init(final String configURI)
	    throws JConfigDefaultConfigurationException {
	if (!Configuration.inited) {
	    EncodingUtil.logEncoding(Configuration.log);

	    // get parser factory
	    final String saxParserFactory = System
		    .getProperty("javax.xml.parsers.SAXParserFactory");
	    final String documentBuilderFactory = System
		    .getProperty("javax.xml.parsers.DocumentBuilderFactory");

	    if (saxParserFactory != null) {
		Configuration.log
			.info("javax.xml.parsers.SAXParserFactory       = "
				+ System.getProperty("javax.xml.parsers.SAXParserFactory"));
	    }

	    if (documentBuilderFactory != null) {
		Configuration.log
			.info("javax.xml.parsers.DocumentBuilderFactory = "
				+ System.getProperty("javax.xml.parsers.DocumentBuilderFactory"));
	    }

	    // register configuration property (if defined as parameter)
	    if (MiscUtil.isNotEmpty(configURI)
		    && MiscUtil.isEmpty(System
			    .getProperty(Configuration.MAIN_CFG_SYSTEM_PROPERTY))) {
		System.setProperty(Configuration.MAIN_CFG_SYSTEM_PROPERTY,
			configURI);
	    }

	    Configuration.log.debug("Adding IAIK JCE as provider...");
	    IAIK.addAsProvider();

	    Configuration.log.debug("Adding IAIK ECC as provider...");
	    ECCProvider.addAsProvider();

	    Configuration.log.debug("Adding IAIK XSECT as provider...");
	    XSecProvider.addAsProvider(true);

	    // initialize
	    CommonsIAIK.init();

	    // main config URI
	    String actualMainConfigURI = configURI;
	    if (MiscUtil.isEmpty(actualMainConfigURI)) {
		actualMainConfigURI = Configuration.MAIN_CFG_RESOURCE_URI;
	    }
	    Configuration.mainConfigURI = actualMainConfigURI;

	    // initialize configuration
	    final JConfigDefaultConfiguration cfg = JConfigDefaultConfiguration
		    .getInstance(Configuration.MAIN_CFG_SYSTEM_PROPERTY,
			    actualMainConfigURI,
			    Configuration.DEFAULT_CFG_RESOURCE_URI);
	    final JConfigDefaultValidator cValidator = new JConfigValidatorImpl(
		    cfg);
	    cValidator.validate(true);
	    if (cValidator.getMaxSeverity().isGreaterOrEqual(Level.ERROR)) {
		throw new JConfigDefaultConfigurationException(
			"Configuration error(s) detected.");
	    }

	    // set up configuration
	    Configuration.setConfig(cfg);

	    if (Configuration.areExperimentalFeaturesEnabled()) {
		Configuration.log
			.warn("EXPERIMENTAL FEATURES enabled.");
	    }

	    // preload SL request templates
	    CacheUtil.preloadResource(Configuration
		    .getSLTemplateConfiguration("VerifyXMLSignatureRequest"),
		    Configuration.class.getClassLoader());

	    // preload report templates
	    CacheUtil.preloadResource(
		    Configuration.getReportTemplateConfiguration("stylesheet.fop"),
		    Configuration.class.getClassLoader());

	    // register LDAPMappings (if any)
	    final List<LDAPMapping> ldapMappings = Configuration
		    .getLDAPMappings();
	    final LDAPClientFactory lcf = LDAPClientFactory.getInstance();
	    lcf.registerMappings(ldapMappings);

	    // Initialize format detection
	    String formatDetectionConfigURI = null;
	    try {
		Configuration.log
			.debug("Initializing format detection engine...");
		final FormatDetectionClient client = FormatDetectionClientFactory
			.createFormatDetectionClient();
		if (client instanceof FormatDetectionClientImpl) {
		    formatDetectionConfigURI = ((FormatDetectionClientImpl) client)
			    .getFormatDetectionConfigURI();
		}
	    } catch (final FormatDetectionConfigurationException e) {
		throw new JConfigDefaultConfigurationException(
			"Unable to instantiate format detection engine.", e);
	    }

	    // preload message cache
	    Constants.loadMessages();

	    final StringBuffer cfgInfo = new StringBuffer();
	    final String cfgOverviewTitle = " CONFIGURATION OVERVIEW";
	    final String cfgOverviewMain = " "
		    + "Application main configuration    = "
		    + (cfg.getMainConfigURI() != null ? cfg.getMainConfigURI()
			    : "<n/a>");
	    final String cfgOverviewDefault = " "
		    + "Application default configuration = "
		    + (cfg.getDefaultConfigURI() != null ? cfg
			    .getDefaultConfigURI() : "<n/a>");
	    final String cfgOverviewFd = " "
		    + "Format detection configuration    = "
		    + (formatDetectionConfigURI != null ? formatDetectionConfigURI
			    : "<n/a>");
	    int maxLength = ((Integer) MiscUtil
		    .max(new Integer[] {
			    Integer.valueOf(cfgOverviewTitle.length()),
			    Integer.valueOf(cfgOverviewMain.length()),
			    Integer.valueOf(cfgOverviewDefault.length()),
			    Integer.valueOf(cfgOverviewFd.length()) }))
		    .intValue();
	    final String splitter = StringUtils.repeat("*", maxLength + 1);
	    cfgInfo.append(splitter).append("\n");
	    cfgInfo.append(cfgOverviewTitle).append("\n");
	    cfgInfo.append(cfgOverviewMain).append("\n");
	    cfgInfo.append(cfgOverviewDefault).append("\n");
	    cfgInfo.append(cfgOverviewFd).append("\n");
	    cfgInfo.append(splitter);

	    final HashMap<String, String> mapping = getOIDMappings();
	    for (final String name : mapping.keySet()) {
		final String oid = mapping.get(name);
		Configuration.log.debug("RFC2253NameParser, registering \""
			+ name + "\" as \"" + oid + "\".");
		RFC2253NameParser.register(name, new ObjectID(oid));
	    }

	    Configuration.log
		    .info("Configuration overview:\n" + cfgInfo.toString());

	    Configuration.inited = true;
	}
    }

}
