package at.asit.verifysignaturetool.util;

import at.asit.formatdetection.FormatDetector;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.helper.OID;
import at.asit.verifysignaturetool.verification.OfficialSignatureStatus;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.client.VerifyClient;
import at.iaik.commons.ldap.LDAPClient;
import at.iaik.commons.ldap.LDAPClientFactory;
import at.iaik.commons.ldap.LDAPException;
import at.iaik.commons.util.CMSUtil;
import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.MiscUtil;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignerInfo;
import iaik.utils.RFC2253NameParserException;
import iaik.x509.X509Certificate;

import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.log4j.Logger;

/**
 * Variou verification utility methods
 */
public final class VerificationUtil {
  private static final Logger LOG = Logger.getLogger(VerificationUtil.class);

  /**
   * allowed issuers for official signatures
   */
  private static Set<Name> allowedIssuers = null;

  /**
   * Private constructor
   */
  private VerificationUtil() {
  }

  /**
   * Generates a filename for an extracted signed file
   *
   * @param sigNum number of the signature that is contained in the file
   * @param svResult results of the signature verification
   * @param userData user data hash map
   * @return filename
   */
  public static String generateSignedDataFileName(int sigNum,
                                                  SignatureVerificationResult svResult,
                                                  Map<String,Object> userData) {
    // Name is "<filename>-<label><sigNum>_<signer CN>". For example "doc.pdf", label "sig", 2 and
    // "Max" give "doc.pdf-sig2_Max" before IOUtil.formatFilename.
    StringBuffer result = new StringBuffer();

    HttpServletRequest request = null;
    String filename = null;
    // With null userData there is no filename prefix, and the label falls back to the German
    // locale.
    if (userData != null) {
      request = (HttpServletRequest) userData.get(VerifyClient.USERDATA_PARAM_ID_HTTPSERVLET_REQUEST);
      filename = (String)userData.get(VerifyClient.USERDATA_PARAM_ID_FILE_NAME);
    }

    String partOfFileName = replace(
            Configuration.getGeneralConfiguration("signeddata.label"), request);
    
    String signer = (String)
            svResult.getSubjectName().getRDNValue(ObjectID.commonName);
          
    if (filename != null) {
      result.append(filename).append("-");
    }
    result.append(partOfFileName).append(sigNum).append("_")
            .append(signer);
    String unfilteredFileName = result.toString();
    return IOUtil.formatFilename(unfilteredFileName);
  }

  /**
   * Extracts the OIDs from the certificates
   *
   * @param certificate certificate to get information from
   * @param request the HttpServletRequest
   * @return OIDs
   */
  public static OID[] getOIDsFromCertificate(X509Certificate certificate,
                                             HttpServletRequest request) {
    // Unlike replace(text, request), this overload needs a non-null request.
    return getOIDsFromCertificate(certificate, request.getLocale());
  }
  /**
   * Extracts the OIDs from the certificates
   *
   * @param certificate certificate to get information from
   * @param locale the locale
   * @return OIDs
   */
  public static OID[] getOIDsFromCertificate(X509Certificate certificate,
                                             Locale locale) {
    OID oid = null;
    Vector<OID> oids = new Vector<OID>();


    Set<String> nonCriticalExtensionOIDs
            = certificate.getNonCriticalExtensionOIDs();

    // A certificate without non-critical extensions yields an empty array, not null.
    if (nonCriticalExtensionOIDs != null) {
      Iterator<String> oidIt = nonCriticalExtensionOIDs.iterator();
      String oidString = null;
      // If root.oid is empty, every non-critical extension OID is kept. Otherwise only OIDs whose
      // string starts with it are kept.
      String rootOid = Configuration.getOIDConfiguration("root.oid");

      while (oidIt.hasNext()) {
        oidString = oidIt.next();
        if (!MiscUtil.isEmpty(rootOid)) {
          if (!oidString.startsWith(rootOid)) {
            continue;
          }
        }
        oid = Configuration.getOIDObjectConfiguration(oidString, locale);
        oids.add(oid);
      }
    }

    return oids.toArray(new OID[oids.size()]);
  }

  /**
   * Replaces place-holders in a given text with data read from a resource bundle
   *
   * @param text text to replace the placeholders in
   * @param request servlet request to take the locale information from
   * @return text with replaced data
   */
  public static String replace(String text, HttpServletRequest request) {
    // A missing request or request locale falls back to German rather than failing.
    if (request != null && request.getLocale() != null) {
      return replace(text, request.getLocale());
    } else {
      LOG.debug("Using default locale:DE");
      return replace(text, Locale.GERMAN);
    }
  }

  /**
   * Replaces place-holders in a given text with data read from a resource bundle
   *
   * @param text text to replace the placeholders in
   * @param locale locale to take the locale information from
   * @return text with replaced data
   */
  public static String replace(String text, Locale locale) {

    // Null or empty text is returned as is, without a lookup.
    if (MiscUtil.isEmpty(text)) {
      return text;
    }

    // Placeholders look like "#{key}" and are resolved from the resource bundle for the locale.
    // "##{key}" escapes one, leaving a literal "#{key}".
    StrSubstitutor substitutor = new StrSubstitutor(new Struts2ResourceBundleStrLookup(locale),
            "#{", "}", '#');
    return substitutor.replace(text);
  }

  /**
   * Tries to retrieve a relatively missing signing certifiacte form LDAP
   *
   * @param signerInfo signerInfo to try to find the certificate for
   * @return signing certificate
   *
   * @throws VerificationException if the certifiacte cannot be retrieved
   */
  public static X509Certificate retrieveCertificateFromLDAP(SignerInfo signerInfo)
          throws VerificationException, LDAPException {
    // The signer is identified by issuer and serial number, so both must be present in the
    // SignerInfo.
    IssuerAndSerialNumber ias = CMSUtil.getIssuerAndSerialNumber(signerInfo);
    
    //Check if we have the signers ias
    if (ias == null) {
      LOG.info("Signing certificate not found.");
      throw new VerificationException("Unable to retrieve signing certificate information.");
    }

    LOG.info("Signing certificate (serialnumber: "+ias.getSerialNumber()+", issuer: "+ias.getIssuer()+") not found.");

    //build ldapUrlFromIAS

    LDAPClient ldapClient = LDAPClientFactory.getInstance().createClient(ias.getIssuer());
    // The LDAP client is chosen by issuer name, and the certificate is looked up by serial number.
    // LDAPException is passed on unwrapped.
    X509Certificate certificate = ldapClient.retrieveCertificate(ias.getSerialNumber());

    LOG.debug("Certificate successfully retrieved.");
    return certificate;
  }


  /**
   * Extracts the OIDs from the certificates
   *
   * @param certificate certificate to get information from
   * @param locale the locale
   * @return OIDs
   */
  public static String[] getOIDStringsFromCertificate(X509Certificate certificate,
                                                       Locale locale) {
    // Uses the same root.oid filtering, one string per OID in the same order.
    OID[] oids = VerificationUtil.getOIDsFromCertificate(certificate, locale);
    String[] oidStrings = new String[oids.length];

    for (int i = 0; i < oids.length; i++) {
      oidStrings[i] = oids[i].getNameOrOid();
    }
    return oidStrings;
  }

  /**
   *
   * @param fd the format detector result containing document type values
   * @return readable document type
   */
  public static String getDocTypeString(FormatDetector fd) {
    // A null request makes the name substitution use the German locale.
    return getDocTypeString(fd, null);
  }

  /**
   *
   * @param fd the format detector result containing document type values
   * @param request the HttpServletRequest
   * @return readable document type
   */
  public static String getDocTypeString(FormatDetector fd,
                                        HttpServletRequest request) {
    StringBuffer buffer = new StringBuffer();

    // First non-empty of full name, short name and id. The trailing "" gives a fallback when all
    // three are empty.
    String name = MiscUtil.getFirstNotEmpty(new String[]{fd.getFullName(),
      fd.getShortName(), fd.getId(), ""});

    // The chosen name is itself passed through placeholder substitution, so it may be a "#{key}".
    buffer.append(replace(name, request));

    // The version is added after substitution, so it is never read as a placeholder. "PDF" with
    // "1.7" gives "PDF v1.7".
    if (MiscUtil.isNotEmpty(fd.getVersion())) {
      buffer.append(" v").append(fd.getVersion());
    }

    return buffer.toString();
  }

  /**
   *
   * @param vr the verification record containing document type values
   * @param request the HttpServletRequest
   * @return readable document type
   */
  public static String getDocTypeString(VerificationRecord vr,
                                        HttpServletRequest request) {
    // The request must not be null here.
    return getDocTypeString(vr, request.getLocale());
  }

  /**
   *
   * @param vr the verification record containing document type values
   * @param locale the locale
   * @return readable document type
   */
  public static String getDocTypeString(VerificationRecord vr, Locale locale) {
    StringBuffer buffer = new StringBuffer();

    FormatDetector fd = vr.getFileType();
    String name = MiscUtil.getFirstNotEmpty(new String[]{fd.getFullName(),
      fd.getShortName(), fd.getId(), ""});

    // Details are added before substitution, so placeholders inside them are resolved too. For
    // example "PDF (A-1b) v1.4".
    if (MiscUtil.isNotEmpty(vr.getFileTypeDetails())) {
      name += " ("+vr.getFileTypeDetails()+")";
    }

    buffer.append(replace(name, locale));

    if (MiscUtil.isNotEmpty(fd.getVersion())) {
      buffer.append(" v").append(fd.getVersion());
    }

    return buffer.toString();
  }

  /**
   *
   * @param vr the VerificationRecord to create the file name for
   * @param request the HTTP request to get the locale from
   * @return protocol file name
   */
  public static String generateProtocolFileName(VerificationRecord vr,
                                                HttpServletRequest request) {
    StringBuffer result = new StringBuffer();
    String fileName = vr.getFileName();
    // Always UTC with millisecond precision, in the form yyyyMMdd'T'HHmmss.SSS'Z', independent of
    // the server time zone.
    String date = DateFormatUtils.formatUTC(vr.getDateOfEvaluation(),
            "yyyyMMdd'T'HHmmss.SSS'Z'");
    String partOfFileName = replace(Configuration
            .getGeneralConfiguration("protocol.label"), request);

    // Parts are joined without separators, and unlike the signed-data name this is not passed
    // through IOUtil.formatFilename.
    result.append(fileName).append(partOfFileName)
            .append(date).append(".pdf");

    return result.toString();
  }

  /**
   * Checks if a given issuer should be considered as issuer of official signatures
   * @param issuerName Issuer to check
   * @return <tt>true</tt> if the issuer is allowed, <tt>false</tt> otherwise
   */
  public static boolean isAllowedOfficialSignatureIssuer(Name issuerName)
          throws VerificationException {
    // The issuer set is loaded on first use and then cached for the life of the class, so later
    // configuration changes are not seen. On a parse error the field stays null and the next call
    // tries again.
    if (allowedIssuers == null) {
        try {
          allowedIssuers = Collections.synchronizedSet(Configuration.getOfficialSignatureAllowedIssuers());
        } catch (RFC2253NameParserException e) {
          throw new VerificationException(e);
        }
    }
    // The match depends on Name equality, not on comparing the printed strings.
    final boolean isAllowed = allowedIssuers.contains(issuerName);
    LOG.debug("Checking if \""+issuerName+"\" is an allowed issuer for official signatures."+
            " (-> "+isAllowed+")");
    return isAllowed;
  }

  /**
   * Evaluates the official signature status
   *
   * @param issuer               Signing certificate's issuer
   * @param publicAuthority      Value of the publicAuthority attribute
   * @param certificateCheckCode certificate verification code, 0 if the
   *                             certificate was verified successfully
   * @return Official signature status
   */
  public static OfficialSignatureStatus evaluateOfficialSignatureStatus(final Name issuer,
                                                                        final boolean publicAuthority,
                                                                        final int certificateCheckCode)
          throws VerificationException {

    // Always replaced below. A missing publicAuthority flag gives NOT_CONFIRMED without loading
    // the issuer list. Otherwise, allowed issuer with code 0 gives CONFIRMED, allowed with any
    // other code NOT_TRUSTED, unlisted with 0 NOT_MAPPED, and unlisted with any other code
    // NOT_MAPPED_AND_NOT_TRUSTED.
    OfficialSignatureStatus status = OfficialSignatureStatus.UNKNOWN;

    // checking if signature comes from public authority
    if (publicAuthority) {
      // checking if it is allowed to include these signatures

      if (isAllowedOfficialSignatureIssuer(issuer)) {
        // checking if the signer certificate has been verified successfully
        if (certificateCheckCode == 0) {
          status = OfficialSignatureStatus.CONFIRMED;
        } else {
          status = OfficialSignatureStatus.NOT_TRUSTED;
        }
      } else {
        // issuer not allowed for official signatures
        if (certificateCheckCode == 0) {
          status = OfficialSignatureStatus.NOT_MAPPED;
        } else {
          status = OfficialSignatureStatus.NOT_MAPPED_AND_NOT_TRUSTED;
        }
      }
    } else {
      status = OfficialSignatureStatus.NOT_CONFIRMED;
    }
    LOG.debug("Official signature status for issuer=\""+issuer+"\", publicAuthority="+publicAuthority
            +", certificateCheckCode="+certificateCheckCode+" -> "+status);
    return status;
  }

}
