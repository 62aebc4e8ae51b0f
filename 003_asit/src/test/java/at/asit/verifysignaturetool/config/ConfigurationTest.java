/*
 * Checks that the shipped configuration initializes Configuration and that JConfigValidatorImpl
 * reports what is wrong with broken configurations. Broken variants come from
 * WebApplication.config, which the tests call with alternating patterns and replacements. Each
 * variant is validated together with the shipped default resource, and the highest severity is
 * read back. A WriterAppender on the JConfigDefaultValidator logger collects the log between
 * listen and stopListening, so the tests can check the reported messages.
 */
package at.asit.verifysignaturetool.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.asit.verifysignaturetool.webapp.WebApplication;
import at.iaik.commons.jconfig.JConfigDefaultConfiguration;
import at.iaik.commons.jconfig.JConfigDefaultValidator;

import java.io.File;
import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The shipped configuration initializes the application; the checks of JConfigValidatorImpl
 * report what is wrong with a configuration.
 */
public class ConfigurationTest {

	/**
	 * System property name passed to JConfigDefaultConfiguration.getInstance together with the
	 * main configuration path.
	 */
	private static final String PROPERTY = "configurationtest.file";

	/**
	 * JUnit creates a new instance for each test, so each test starts with an empty log.
	 */
	private final StringWriter log = new StringWriter();
	private final WriterAppender appender = new WriterAppender(new SimpleLayout(), log);

	@Before
	public void listen() {
		Logger.getLogger(JConfigDefaultValidator.class).addAppender(appender);
	}

	@After
	public void stopListening() {
		Logger.getLogger(JConfigDefaultValidator.class).removeAppender(appender);
	}

	/** Validates the given main configuration (with the shipped defaults) and returns the highest severity. */
	private static Level validate(File mainConfig) throws Exception {
		JConfigDefaultConfiguration cfg = JConfigDefaultConfiguration.getInstance(PROPERTY, mainConfig.getPath(),
				Configuration.DEFAULT_CFG_RESOURCE_URI);
		JConfigDefaultValidator validator = new JConfigValidatorImpl(cfg);
		// Validation must run before getMaxSeverity, which reports the worst level found.
		validator.validate(true);
		return validator.getMaxSeverity();
	}

	@Test
	public void shippedConfigurationInitializes() throws Exception {
		Configuration.init();
		assertTrue(Configuration.isConfigurationInited());
		assertTrue(Configuration.getMOASPConfiguration("connection.url").startsWith("http://127.0.0.1:"));
		assertTrue(Configuration.getVerifyClientImplFromFormatId("bescheid-2004").endsWith(".XMLVerifyClientImpl"));
	}

	@Test
	public void missingMandatoryKeyIsReported() throws Exception {
		// Removes the trustprofile.id element, which the validator reports as an ERROR naming
		// category moa/sp.
		File config = WebApplication.config("<trustprofile.id>[^<]*</trustprofile.id>", "");
		assertTrue(validate(config).isGreaterOrEqual(Level.ERROR));
		assertTrue(log.toString(), log.toString().contains("\"trustprofile.id\" is missing in category \"moa/sp\""));
	}

	@Test
	public void missingMandatoryCategoryIsFatal() throws Exception {
		// (?s) lets .*? span lines, and the reluctant match removes only the pdf-as category,
		// which is FATAL.
		File config = WebApplication.config("(?s)<category name=\"pdf-as\">.*?</category>", "");
		assertTrue(validate(config).isGreaterOrEqual(Level.FATAL));
		assertTrue(log.toString(), log.toString().contains("category \"pdf-as\" is missing"));
	}

	@Test
	public void defaultLanguageMustBeSupported() throws Exception {
		// Narrowing supported.language to en alone is expected to be FATAL.
		File config = WebApplication.config("<supported.language>de,en</supported.language>",
				"<supported.language>en</supported.language>");
		assertTrue(validate(config).isGreaterOrEqual(Level.FATAL));
	}

	@Test
	public void malformedValuesAreReported() throws Exception {
		// Two invalid values in one file; the log must name both keys.
		File config = WebApplication.config("<pdfreport.enabled>true</pdfreport.enabled>", "<pdfreport.enabled>yes</pdfreport.enabled>",
				"<signature.mode>binary</signature.mode>", "<signature.mode>other</signature.mode>");
		assertTrue(validate(config).isGreaterOrEqual(Level.ERROR));
		assertTrue(log.toString(), log.toString().contains("\"pdfreport.enabled\""));
		assertTrue(log.toString(), log.toString().contains("\"signature.mode\""));
	}

	@Test
	public void missingMainConfigurationIsFatal() throws Exception {
		// A path that does not exist: nothing is loaded, and validation reports FATAL.
		JConfigDefaultConfiguration cfg = JConfigDefaultConfiguration.getInstance(PROPERTY, "no/such/application_config.xml",
				Configuration.DEFAULT_CFG_RESOURCE_URI);
		JConfigDefaultValidator validator = new JConfigValidatorImpl(cfg);
		validator.validate(true);
		assertTrue(validator.getMaxSeverity().isGreaterOrEqual(Level.FATAL));
		assertFalse(cfg.isMainConfigLoaded());
	}
}
