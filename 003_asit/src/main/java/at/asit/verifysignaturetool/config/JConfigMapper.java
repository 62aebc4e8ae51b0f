/*
 * Serves typed, section-scoped lookups over one shared static configuration and turns selected
 * sections into domain objects: issuer name sets, PDF filter constraints, LDAP and OID mappings,
 * certificate annotations and a signature-verification logger. One of the two setConfig overloads
 * must run before any getter, since every getter dereferences the static cfg field. PDF-AS, SRB
 * and ixsil string values have system properties substituted, and PDF-AS and error values are
 * further passed through VerificationUtil.replace with a request or locale. Certificate
 * annotations are parsed once and cached in a static field under the class lock; every other
 * getter rereads the configuration on each call.
 */
package at.asit.verifysignaturetool.config;

import at.asit.verifysignaturetool.helper.OID;
import at.asit.verifysignaturetool.helper.PDFSignatureHandlerConstraint;
import at.asit.verifysignaturetool.logger.SVLogger;
import at.asit.verifysignaturetool.logger.SVLoggerException;
import at.asit.verifysignaturetool.logger.SVLoggerFactory;
import at.asit.verifysignaturetool.logger.impl.NoSVLogger;
import at.asit.verifysignaturetool.util.VerificationUtil;
import at.iaik.commons.data.ResettableStorage;
import at.iaik.commons.jconfig.JConfigDefaultConfiguration;
import at.iaik.commons.ldap.LDAPException;
import at.iaik.commons.ldap.LDAPMapping;
import at.iaik.commons.util.JConfigUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.jconfig.Category;

public class JConfigMapper {

    /**
     * Shared by every getter; stays null until setConfig is called, so any earlier lookup throws a
     * NullPointerException.
     */
    private static JConfigDefaultConfiguration cfg = null;

    private static final Logger LOG = Logger.getLogger(JConfigMapper.class);

    /**
     * Obtained once when the class loads and used only by getSVLogger to build the configured
     * logger implementation.
     */
    private static SVLoggerFactory svLoggerFactory = SVLoggerFactory.getInstance();

    /**
     * Lazily built cache of issuer name to annotation text; nothing in this class resets it, so a
     * later setConfig does not change annotations already loaded.
     */
    private static ResettableStorage<Name, String> registeredCertificateAnnotations = null;

    /**
     * Wraps a raw jconfig configuration; replaces whatever configuration was set before for all
     * subsequent lookups.
     */
    public static void setConfig(org.jconfig.Configuration jconfig) {
        cfg = new JConfigDefaultConfiguration(jconfig, null);
    }
    
    public static void setConfig(JConfigDefaultConfiguration config) {
        cfg = config;
    }
    
    /**
     * Protected rather than private, so the class can be subclassed but not instantiated from
     * unrelated code; all state and behaviour are static.
     */
    protected JConfigMapper() {

    }    

    public static String getWebServiceReportConfiguration(String property) {
        return cfg.getProperty(property, null, "report");
    }

    public static String getMOASPConfiguration(String property) {
        return cfg.getProperty(property, null, "moa/sp");
    }

    public static String getMOASSConfiguration(String property) {
          return cfg.getProperty(property, null, "moa/ss");
    }
    
    public static String getSLTemplateConfiguration(final String property) {
        return cfg.getProperty(property, null, "templates/securitylayer" );
    }
       
    public static String getReportTemplateConfiguration(final String property) {
        return cfg.getProperty( property, null, "templates/report" );
    }    

    /**
     * The typed null local is needed because a bare null literal would be ambiguous between the
     * HttpServletRequest and Locale overloads; it routes to the request-based replacement with no
     * request.
     */
    public static String getPDFASConfiguration(String property) {
        HttpServletRequest request = null;
        return getPDFASConfiguration( property, request );
    }
    
    public static boolean getPDFASBooleanConfiguration(String property) {
        // Defaults to true, so a missing PDF-AS flag counts as enabled, unlike the general and
        // debug flags, which default to false.
        return cfg.getBooleanProperty(property, true, "pdf-as");
    }
    
    public static boolean isPDFASInternalCorrectorEnabled() {
        return getPDFASBooleanConfiguration("internalcorrector.enabled");
    }
    
    public static boolean isPDFASShowRealprofileNamesEnabled() {
        return getPDFASBooleanConfiguration("show.real.profilenames");
    }

    public static String getPDFASConfiguration(String property, HttpServletRequest request) {
    	// The cast selects the three-argument overload, where a null locale means the request
    	// drives replacement.
    	return getPDFASConfiguration(property, request, (Locale) null);
    }

    public static String getPDFASConfiguration(String property, HttpServletRequest request, Locale locale) {
    	// A missing property yields null without substitution; for a present value, system
    	// properties are substituted before request or locale replacement runs.
    	String value = cfg.getProperty(property, null, "pdf-as");
    	if (value != null) {
    		value = MiscUtil.substituteSysProps(value);
    		// A non-null locale takes precedence over the request, so the request is ignored
    		// whenever a locale is supplied.
    		if (locale == null) {
    			value = VerificationUtil.replace(value, request);
    		} else {
    			value = VerificationUtil.replace(value, locale);
    		}
    	}
        return value;
    }

    public static String getPDFASConfiguration(String property, Locale locale) {
    	// Same pipeline as the request variant, but replacement always uses the given locale, even
    	// when it is null.
    	String value = cfg.getProperty(property, null, "pdf-as");
    	if (value != null) {
    		value = MiscUtil.substituteSysProps(value);
    		value = VerificationUtil.replace(value, locale);
    	}
        return value;
    }

    public static String getSRBConfiguration(String property) {
    	String value = cfg.getProperty(property, null, "srb");
    	if (value != null) {
    		value = MiscUtil.substituteSysProps(value);
    	}
        return value;
    }   

    public static String getIxsilConfiguration(String property) {
        String value = cfg.getProperty(property, null, "ixsil");
        if (value != null) {
                value = MiscUtil.substituteSysProps(value);
        }
        return value;
    }

    public static String getErrorConfiguration(String property, HttpServletRequest request) {
    	// Unlike the PDF-AS getters, error texts get no system-property substitution and no null
    	// check before replacement, so a missing key reaches VerificationUtil.replace as null.
    	return VerificationUtil.replace(cfg.getProperty(property, null, "error"), request);
    }

    public static String getErrorConfiguration(String property, Locale locale) {
    	return VerificationUtil.replace(cfg.getProperty(property, null, "error"), locale);
    }

    public static boolean getDebugConfiguration(String property) {
        return cfg.getBooleanProperty(property, false, "test/debug" );
    }
    
    public static boolean areExperimentalFeaturesEnabled() {
       return cfg.getBooleanProperty("experimental-features.enabled", false, "test");
    }
    
    public static String[] getDebugConfigurationStringArray(final String property) {
        return cfg.getArrayProperty(property, new String[] {}, "test/debug");
    }    

    public static OID getOIDObjectConfiguration(String oid, HttpServletRequest request) {
    	// Uses the request only for its locale; a null request throws a NullPointerException here.
    	return getOIDObjectConfiguration( oid, request.getLocale() );
    }
    
    public static OID getOIDObjectConfiguration(String oid, Locale locale ) {
        // Each OID has its own sub-path under known_egov_oids, holding name and description keys.
        String name = cfg.getProperty("name", null, "known_egov_oids/" + oid);
        String description = cfg.getProperty("description", null, "known_egov_oids/" + oid);
        // Only the name is localized; the description is passed through unchanged.
        return new OID(oid, VerificationUtil.replace(name, locale), description);
    }
    
    public static String getOIDConfiguration(String property) {
        return cfg.getProperty(property, null, "known_egov_oids");
    }    

    /**
     * Scans the nested categories in the order JConfigUtil returns them, and the first one whose
     * trimmed format.id entries contain formatId supplies the verifier class name, so order
     * decides overlaps.
     */
    public static String getVerifyClientImplFromFormatId(String formatId) {
        Category cat = cfg.getCategory("format-to-verifyclient");
        Category[] nc = JConfigUtil.getNestedCategories( cat );

        for (Category c: nc) {
            final String verifierImpl = c.getProperty("verifier.impl");
            // A category without an implementation is logged and skipped, and the scan continues
            // with the next one.
            if (MiscUtil.isEmpty(verifierImpl)) {
                LOG.error("Property \"verifier.impl\" must not be null or empty.");
            } else {
                String[] formatIds = c.getArray("format.id");
                if (formatIds != null) {
                    // Trimming lets entries written with surrounding spaces, such as " pdf", still
                    // match the exact formatId "pdf".
                    formatIds = MiscUtil.trim(formatIds);
                    if (MiscUtil.in(formatId, formatIds)) {
                        return verifierImpl;
                    }
                } else {
                    LOG.warn("Property \"format.id\" must not be null or empty.");
                }
            }

        }
        // Null means no category claimed this format; callers must handle that.
        return null;
    }

    /**
     * Unlike the verifier lookup, every matching category contributes, so several filters can
     * apply to one format, listed in category order.
     */
    public static String[] getVerifyFilterImplFromFormatId(String formatId) {
        Category cat = cfg.getCategory("format-filter");
        Category[] nc = JConfigUtil.getNestedCategories( cat );
        ArrayList<String> resultList = new ArrayList<String>();

        for (Category c: nc) {
            final String filterImpl = c.getProperty("filter.impl");

            if (MiscUtil.isEmpty(filterImpl)) {
                LOG.error("Property \"filter.impl\" must not be null or empty.");
            } else {
                String[] formatIds = c.getArray("format.id");
                if (formatIds != null) {
                    formatIds = MiscUtil.trim(formatIds);
                    if (MiscUtil.in(formatId, formatIds)) {
                        resultList.add(filterImpl);
                    }
                } else {
                    LOG.warn("Property \"format.id\" must not be null or empty.");
                }
            }

        }
        // Yields an empty array, never null, when nothing matches or the section has no nested
        // categories.
        return resultList.toArray(new String[resultList.size()]);
    }

    public static String getGeneralConfiguration(String property) {
        return cfg.getProperty(property, null, "general");
    }
    
    public static int getGeneralIntConfiguration(String property, int defaultValue) {
        return cfg.getIntProperty(property, defaultValue, "general");
    }
    
    public static boolean getGeneralBooleanConfiguration(String property) {
        return cfg.getBooleanProperty(property, false, "general");
    }
    
    /**
     * @return true if an error should be displayed in the web interface for unsigned PDF documents
     */
    public static boolean showErrorOnUnsignedPDFUI() {
        return cfg.getBooleanProperty("pdf.error.on.unsigned.iu", true, "general");
    }    
    
    /** if set to true, detached signatures can be verified */
    public static boolean isDetachedSignatureEnabled() {
        return cfg.getBooleanProperty("detached.signature.enabled", false, "general");
    }

    public static boolean isFormValidationEnabled() {
        return cfg.getBooleanProperty("form.validation.enabled", false, "general");
    }

    public static HashSet<Name> getERechnungAllowedIssuers() throws RFC2253NameParserException{
        Category cat = cfg.getCategory("erechnung/allowed-issuers");
        HashSet<Name> result = new HashSet<Name>();
        // Each nested category holds one issuer.name in RFC 2253 form; a single unparsable entry
        // throws and aborts the whole set instead of being skipped.
        for ( Category nc : JConfigUtil.getNestedCategories( cat ) ) {
            java.util.Properties props = nc.getProperties();
            Name issuerName = new RFC2253NameParser(props.getProperty("issuer.name")).parse();
            result.add(issuerName);
        }
        return result;
    }

    public static HashSet<Name> getOfficialSignatureAllowedIssuers() throws RFC2253NameParserException{
        Category cat = cfg.getCategory("officialsignature/allowed-issuers");
        HashSet<Name> result = new HashSet<Name>();
        for ( Category nc : JConfigUtil.getNestedCategories( cat ) ) {
            java.util.Properties props = nc.getProperties();
            Name issuerName = new RFC2253NameParser(props.getProperty("issuer.name")).parse();
            result.add(issuerName);
        }
        return result;
    }
    
    public static boolean getAdobeSupportAllFilters() {
        return cfg.getBooleanProperty("support.all.filters", false, "adobe");
    }
    
    public static PDFSignatureHandlerConstraint[] getAdobeSupportedFiltersStr() {
        // The empty-array default makes an absent key produce a zero-length result rather than
        // null.
        String[] supportedFilters = cfg.getArrayProperty("supported.filters", new String[] {}, "adobe");
        PDFSignatureHandlerConstraint[] result = new PDFSignatureHandlerConstraint[supportedFilters.length];
        for ( int i=0;i< supportedFilters.length;i++){
            // Surrounding whitespace is removed before each value becomes a constraint, so "
            // /Adobe.PPKLite " and "/Adobe.PPKLite" behave alike.
            result[i] = new PDFSignatureHandlerConstraint(supportedFilters[i].trim());
        }
        return result;
    }

    public static String[] getAdobeIgnoredFilters() {
        String[] ignoredFilters = cfg.getArrayProperty("ignored.filters", new String[] {}, "adobe");
        // Builds a new array of trimmed values, leaving the array returned by the configuration
        // untouched.
        String[] result = new String[ignoredFilters.length];
        for (int i = 0; i < ignoredFilters.length; i++) {
            result[i] = ignoredFilters[i].trim();
        }
        return result;
    }

    public static String[] getAdobeIgnoredSubFilters() {
        String[] ignoredSubFilters = cfg.getArrayProperty("ignored.subfilters", new String[] {}, "adobe");
        String[] result = new String[ignoredSubFilters.length];
        for (int i = 0; i < ignoredSubFilters.length; i++) {
            result[i] = ignoredSubFilters[i].trim();
        }
        return result;
    }

    public static String[] getAdobeIgnoredSubFilterPrefixes() {
        // Unlike the other Adobe lists, entries are not trimmed and are rewritten in place in the
        // array returned by getArrayProperty.
        String[] result = cfg.getArrayProperty("ignored.subfilter.prefixes", new String[] {}, "adobe");
        for (int i = 0; i < result.length; i++) {
            result[i] = MiscUtil.setPrecedingSlash(result[i]);
        }
        return result;
    }
    
    public static List<String> getAdobeSupportedSubFilters() {
        // Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
        // UnsupportedOperationException; entries are not trimmed.
        return Arrays.asList(cfg.getArrayProperty("supported.subfilters", new String[] {}, "adobe"));
    }
    
    public static List<LDAPMapping> getLDAPMappings() {
        Category cat = cfg.getCategory("ldap-mapping");
        List<LDAPMapping> result = new ArrayList<LDAPMapping>();
        for ( Category nc : JConfigUtil.getNestedCategories( cat ) ) {
            java.util.Properties props = nc.getProperties();
            // A mapping whose properties LDAPMapping rejects is logged and left out, so the result
            // can be shorter than the number of categories.
            try {
                result.add(new LDAPMapping(props));
            } catch ( LDAPException e ) {
                LOG.error(e);
            }
        }
        return result;
    }
    
    public static HashMap<String, String> getOIDMappings() {
        Category cat = cfg.getCategory("oid-mapping");
        HashMap<String, String> mapping = new HashMap<String, String>();
        for (Category nc : JConfigUtil.getNestedCategories(cat)) {
            java.util.Properties props = nc.getProperties();
            String name = props.getProperty("name");
            String oid = props.getProperty("oid");
            // Keyed by name; if two categories share a name, the one visited later replaces the
            // earlier OID.
            mapping.put(name, oid);
        }
        
        return mapping;
    }
    
    /**
     * Synchronized so only one thread builds the cache and no thread reads it half built.
     */
    public synchronized static String getCertificateAnnotation(Name name) {
    	if ( registeredCertificateAnnotations == null ) {
            Category cat = cfg.getCategory("certificate_annotation");
            // The map is filled in a local and published only once complete, so an exception
            // escaping the loop leaves the cache null and the next call retries.
            ResettableStorage<Name, String> storage = new ResettableStorage<Name, String>();
            for (Category nc : JConfigUtil.getNestedCategories(cat)) {
            	java.util.Properties props = nc.getProperties();
                try {
                    Name issuerName = new RFC2253NameParser(props.getProperty("issuer.name")).parse();
                    String annotation = props.getProperty("annotation");
                    storage.put(issuerName, annotation);
                } catch (RFC2253NameParserException e) {
                    LOG.error(e);
                }
            }
            registeredCertificateAnnotations = storage;
        }
        return registeredCertificateAnnotations.get(name);
    }
    
    /**
     * Returns the resource bundle named in the config
     * @return the default resource bundle, or null if none is configured
     */
    public static ResourceBundle getResourceBundle() {
        // An absent or empty name returns null rather than failing.
        String resourceBundleName = cfg.getProperty("resourcebundle", null, "general");
        ResourceBundle bundle = null;
        if (MiscUtil.isNotEmpty(resourceBundleName)) {
            // Uses the default locale; ResourceBundle.getBundle throws MissingResourceException
            // when no bundle with that name exists.
            bundle = ResourceBundle.getBundle(resourceBundleName);
        }
        return bundle;
    }
    
    public static String getResourceBundleName() {
        return cfg.getProperty("resourcebundle", null, "general");
    }

    public static HashSet<Name> getERechnungNotAllowedIssuers() throws RFC2253NameParserException{
        Category cat = cfg.getCategory("erechnung/not-allowed-issuers");
        HashSet<Name> result = new HashSet<Name>();
        for ( Category nc : JConfigUtil.getNestedCategories( cat ) ) {
            java.util.Properties props = nc.getProperties();
            Name issuerName = new RFC2253NameParser(props.getProperty("issuer.name")).parse();
            result.add(issuerName);
        }
        return result;
    }

    public static String getLoggingConfiguration(String property) {
        return cfg.getProperty(property, null, "logging");
    }

    public static SVLogger getSVLogger() {
        SVLogger svLogger = null;
        // The configured value is a fully qualified class name handed to the factory.
        String loggerFullQualifiedName = getLoggingConfiguration("svlogger.impl");

        try {
             // Both an empty setting and a factory failure fall back to NoSVLogger, so a logger
             // problem never stops a verification.
             if (MiscUtil.isNotEmpty(loggerFullQualifiedName)) {
                 svLogger = svLoggerFactory.getLogger(loggerFullQualifiedName);
             } else {
                 LOG.warn("No signature verification logger defined. Using dummy logger.");
                 svLogger =  new NoSVLogger();
             }
        } catch (SVLoggerException e) {
            //nothing to do here, do not interrupt verification
            LOG.error(e);
            svLogger =  new NoSVLogger();
        }
        return svLogger;
    }

    /**
     * The allowed time difference in seconds between signing time (verification time) and now.
     * @return the allowed signing time difference
     */
    public static long getAllowedSigningTimeDifferenceInSeconds() {
        // Defaults to 600 seconds, i.e. ten minutes, when the general section does not set the
        // value.
        return cfg.getLongProperty("allowed.signing.time.difference.in.seconds", 600, "general");
    }
}
