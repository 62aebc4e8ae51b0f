/*
 * Checks a loaded JConfig configuration for the signature verification tool, category by category,
 * and reports each problem with a severity level. doValidate first confirms the configuration was
 * loaded. It then tests for each top-level category and, only where that category exists, checks
 * the properties and nested subcategories inside it. Severity is chosen per check, so a missing
 * "moa", "report" or "general" category is FATAL, while an absent "srb" or "logging" category is
 * only INFO. The one check that the assert helpers do not cover raises the severity itself through
 * updateMaxSeverity.
 */
package at.asit.verifysignaturetool.config;

import at.asit.verifysignaturetool.InternalErrorException;
import at.iaik.commons.jconfig.JConfigDefaultConfiguration;
import at.iaik.commons.jconfig.JConfigDefaultValidator;
import at.iaik.commons.util.JConfigUtil;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jconfig.Category;
import org.jconfig.NestedCategory;

/**
 * Adds this application's validation rules to the generic JConfig validator; the constructor hands
 * the configuration to the base class, from which getJConfigDefaultConfiguration later returns it.
 */
public class JConfigValidatorImpl extends JConfigDefaultValidator {

	public JConfigValidatorImpl(JConfigDefaultConfiguration cfg) {
		super(cfg);
	}

        /**
         * Runs every check in a fixed order; the checks inside a category block run only when
         * assertCategory returned true, so the properties of a missing category are never
         * examined.
         */
        @Override
	public void doValidate() {
		assertConfigurationWasLoaded(Level.FATAL);
		if ( assertCategory( "moa", Level.FATAL ) ) {
			if ( assertCategory( "moa/sp", Level.FATAL ) ) {
				// These short checks name only the property, while the checks on nested categories
				// further down pass the full slash-separated category path.
				assertProperty("connection.url");
				assertProperty("service.uri");
				assertProperty("trustprofile.id");				
			}
		}

		if ( assertCategory( "report", Level.FATAL ) ) {
			assertPropertyIgnoreCase("default.language", new String[]{"de", "en"}, Level.FATAL );
			assertProperty("supported.language");
			assertBooleanProperty("pdfreport.enabled");
			
			// The report category is read directly here because the two property values have to be
			// compared with each other.
			JConfigDefaultConfiguration cfg = super.getJConfigDefaultConfiguration();
			Category cat = cfg.getCategory( "report" );
			
			// Case-insensitive substring test: with supported.language "de,en" and
			// default.language "EN", "en" is found and the check passes; with a default of "fr" it
			// fails.
			if (!cat.getProperty("supported.language").toLowerCase().contains(cat.getProperty("default.language").toLowerCase())) {
				Logger log = Logger.getLogger(this.getClass());
				log.log(Level.FATAL, "Invalid configuration in category \"report\", value of property \"default.language\" must be contained in value of property \"supported.language\"");
				// This check logs directly instead of going through an assert helper, so the
				// severity has to be recorded here for the overall result to include the failure.
				updateMaxSeverity(Level.FATAL);
			}
		}
		
		if ( assertCategory( "pdf-as", Level.FATAL ) ) {
			assertProperty("resource.path");
			assertBooleanProperty("sign.report", Level.ERROR );
			assertProperty("signature.type", Level.ERROR );
			assertBooleanProperty("internalcorrector.enabled", Level.WARN);
			assertBooleanProperty("show.real.profilenames", Level.WARN);
			// Only the listed values are accepted for these two properties; any other value is
			// reported at ERROR.
			assertPropertyFormat("signature.mode", new String[]{"textual", "binary"}, Level.ERROR );
			assertPropertyFormat("signeddata.source", new String[]{"OFF", "MOA", "PDFAS" }, Level.ERROR );
		}
		
		if ( assertCategory( "srb", Level.INFO ) ) {
			assertProperty("resource.path", Level.ERROR );
		}

		if ( assertCategory( "error", Level.ERROR ) ) {
			assertProperty("mailto");
			assertProperty("cc", Level.INFO);
			assertProperty("bcc", Level.INFO);
			assertProperty("subject", Level.ERROR);
			assertProperty("body", Level.INFO);
		}
		if ( assertCategory( "format-to-verifyclient", Level.ERROR) ) {
			JConfigDefaultConfiguration cfg = super.getJConfigDefaultConfiguration();
			Category cat = cfg.getCategory( "format-to-verifyclient" );
			// Each child category is checked by its full path, so a child named "pdf" is checked
			// as "format-to-verifyclient/pdf" for format.id and verifier.impl; a category with no
			// children checks nothing.
			Category[] nc = JConfigUtil.getNestedCategories( cat );
			for ( Category lCat : nc ) {
				assertProperty( "format-to-verifyclient/" + lCat.getCategoryName(), "format.id", Level.ERROR);
				assertProperty( "format-to-verifyclient/" + lCat.getCategoryName(), "verifier.impl", Level.ERROR);
			}
		}
                if ( assertCategory( "format-filter", Level.INFO) ) {
			JConfigDefaultConfiguration cfg = super.getJConfigDefaultConfiguration();
			Category cat = cfg.getCategory( "format-filter" );
			Category[] nc = JConfigUtil.getNestedCategories( cat );
			for ( Category lCat : nc ) {
				assertProperty( "format-filter/" + lCat.getCategoryName(), "format.id", Level.ERROR);
				assertProperty( "format-filter/" + lCat.getCategoryName(), "filter.impl", Level.ERROR);
			}
                }
		if ( assertCategory( "adobe", Level.WARN ) ) {
			assertProperty( "supported.filters" );
			assertProperty( "ignored.subfilters", Level.DEBUG );
			assertProperty( "ignored.subfilter.prefixes", Level.DEBUG );
			assertProperty( "ignored.filters", Level.DEBUG );
		}
		if ( assertCategory( "certificate_annotation", Level.INFO ) ) {
			JConfigDefaultConfiguration cfg = super.getJConfigDefaultConfiguration();
			Category cat = cfg.getCategory( "certificate_annotation" );
			Category[] nc = JConfigUtil.getNestedCategories( cat );
			for ( Category lCat : nc ) {
				// issuer.name must parse as an X.500 distinguished name, not merely be present.
				assertX500NameProperty( "certificate_annotation/" + lCat.getCategoryName(), "issuer.name", Level.ERROR);
				assertProperty( "certificate_annotation/" + lCat.getCategoryName(), "annotation", Level.ERROR);
			}
		}
		// The && short-circuits, so allowed-issuers is looked up, and warned about if missing,
		// only when officialsignature itself exists.
		if ( assertCategory( "officialsignature", Level.INFO) && assertCategory("officialsignature/allowed-issuers", Level.WARN)) {
			JConfigDefaultConfiguration cfg = super.getJConfigDefaultConfiguration();
			Category cat = cfg.getCategory( "officialsignature/allowed-issuers" );
			Category[] nc = JConfigUtil.getNestedCategories( cat );
			for ( Category lCat : nc ) {
				assertX500NameProperty( "officialsignature/allowed-issuers/" + lCat.getCategoryName(), "issuer.name", Level.ERROR);
			}
		}
		if ( assertCategory( "erechnung", Level.INFO) ) {
			if (assertCategory("erechnung/allowed-issuers", Level.WARN)) {
				JConfigDefaultConfiguration cfg = super.getJConfigDefaultConfiguration();
				Category cat = cfg.getCategory( "erechnung/allowed-issuers" );
				Category[] nc = JConfigUtil.getNestedCategories( cat );
				for ( Category lCat : nc ) {
					assertX500NameProperty( "erechnung/allowed-issuers/" + lCat.getCategoryName(), "issuer.name", Level.ERROR);
				}
			}
			if (assertCategory("erechnung/not-allowed-issuers", Level.INFO)) {
				JConfigDefaultConfiguration cfg = super.getJConfigDefaultConfiguration();
				Category cat = cfg.getCategory( "erechnung/not-allowed-issuers" );
				Category[] nc = JConfigUtil.getNestedCategories( cat );
				for ( Category lCat : nc ) {
					assertX500NameProperty( "erechnung/not-allowed-issuers/" + lCat.getCategoryName(), "issuer.name", Level.ERROR);
				}
			}
			JConfigDefaultConfiguration cfg = super.getJConfigDefaultConfiguration();
			Category cat = cfg.getCategory( "format-filter" );
			Category[] nc = JConfigUtil.getNestedCategories( cat );
			for ( Category lCat : nc ) {
				assertProperty( "format-filter/" + lCat.getCategoryName(), "format.id", Level.ERROR);
				assertProperty( "format-filter/" + lCat.getCategoryName(), "filter.impl", Level.ERROR);
			}
		}
		if ( assertCategory( "ldap-mapping", Level.WARN ) ) {
			JConfigDefaultConfiguration cfg = super.getJConfigDefaultConfiguration();
			Category cat = cfg.getCategory( "ldap-mapping" );
			Category[] nc = JConfigUtil.getNestedCategories( cat );
			for ( Category lCat : nc ) {
				assertX500NameProperty( "ldap-mapping/" + lCat.getCategoryName(), "issuer.name", Level.ERROR);
				assertProperty( "ldap-mapping/" + lCat.getCategoryName(), "ldap.url", Level.ERROR);
				assertProperty( "ldap-mapping/" + lCat.getCategoryName(), "serialnumber.attrname", Level.INFO);
			}
		}
		if ( assertCategory( "known_egov_oids", Level.WARN) ) {
			// root.oid must be digit groups separated by single dots and ending in a digit:
			// "1.2.40.0.10" matches, while "1.2." and "1..2" fail.
			assertProperty( "root.oid", Pattern.compile("^(\\d+\\.?)*\\d+$") );
			JConfigDefaultConfiguration cfg = super.getJConfigDefaultConfiguration();
			Category cat = cfg.getCategory( "known_egov_oids" );
			// Children are read through getChildCategories, which exists only on NestedCategory,
			// so any other category type aborts validation with an exception instead of a logged
			// severity.
			if (!(cat instanceof NestedCategory)) {
				throw new InternalErrorException("Category is not instance of " + NestedCategory.class.getName() + ".");
			}
			NestedCategory nCat = (NestedCategory)cat;
			for ( Iterator it = nCat.getChildCategories().iterator(); it.hasNext(); ) {
				Category lCat = (Category) it.next();
				assertProperty( "known_egov_oids/" + lCat.getCategoryName(), "name", Level.ERROR);
				assertProperty( "known_egov_oids/" + lCat.getCategoryName(), "description", Level.INFO);
			}
		}
		if ( assertCategory("templates", Level.ERROR) ) {
			if ( assertCategory( "templates/securitylayer", Level.ERROR ) ) {
				assertProperty("VerifyXMLSignatureRequest");
			}
			if ( assertCategory( "templates/report", Level.ERROR ) ) {
				assertProperty("stylesheet.fop");
			}
		}
		if ( assertCategory("test", Level.DEBUG ) ) {
			if ( assertCategory("debug", Level.DEBUG ) ) {
				assertProperty("show.sessioninfo");
				assertProperty("developing.hosts");
			}
			assertBooleanProperty("experimental-features.enabled");
		}
		if ( assertCategory("logging", Level.INFO) ) {
			assertProperty("svlogger.impl");
		}

		if ( assertCategory( "general", Level.FATAL ) ) {
			assertIntProperty("fileupload.maxfilesize");
			assertProperty("protocol.label");
			assertProperty("signeddata.label");
			assertBooleanProperty("certificate.download.asbase64", Level.INFO);
			assertBooleanProperty("show.statistics", Level.INFO);
			assertBooleanProperty("pdf.error.on.unsigned.iu", Level.WARN);
			assertProperty("resourcebundle");
			assertMessageDigestProperty("messagedigest.algorithm");
            // The URL format is checked only when info.url is present, so a missing optional link
            // is reported only at INFO and not also at ERROR.
            if (assertProperty("info.url", Level.INFO)) {
                assertURLProperty("info.url", Level.ERROR);
            }
            

		}
	}
	
        @Override
	public String getApplicationName() {
		return Configuration.APPLICATION_NAME;
	}

}
