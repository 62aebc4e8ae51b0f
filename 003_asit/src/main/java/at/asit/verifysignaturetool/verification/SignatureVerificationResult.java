/*
 * Holds the outcome of checking one signature: check codes, signer and issuer names, certificate,
 * dates, a message key for the signature type, signed data and trusted-service details. Each
 * constructor first calls the default constructor, which sets "unknown" values, and then copies
 * the fields from one kind of verification response; setters let callers adjust the result
 * afterwards. toXMLString turns the state into an r:SignatureInfo fragment by calling private
 * append helpers in a fixed order on one StringBuffer. Localized labels come from getResource,
 * which caches resource bundles per locale in a static map shared by all instances.
 */
package at.asit.verifysignaturetool.verification;

import asit.moa.client.verify.ASICXMLSignatureResultImpl;
import asit.moa.client.verify.HashInputData;

import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.config.JConfigMapper;
import at.asit.verifysignaturetool.util.VerificationUtil;
import at.gv.egiz.pdfas.deprecated.api.io.DataSource;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyResult;
import at.iaik.commons.data.AnnotationEntry;
import at.iaik.commons.data.DataPackage;
import at.iaik.commons.moa.sp.multipart.asic.ASICCMSSignatureResult;
import at.iaik.commons.moa.sp.multipart.cms.CAdESFormCheckResult;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse;
import at.iaik.commons.moa.sp.multipart.pdf.PAdESFormCheckResult;
import at.iaik.commons.moa.sp.multipart.pdf.PDFSignatureResult;
import at.iaik.commons.util.CertificateUtil;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.TextUtil;
import at.iaik.commons.util.ToStringUtil;

import com.google.common.xml.XmlEscapers;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.utils.Base64Exception;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.log4j.Logger;

/**
 *
 * Beinhaltet Daten über eine (einzelne) Signatur.
 *
 */
public class SignatureVerificationResult implements Comparable<SignatureVerificationResult> {

    /**
     * Der Subject-Name des Zertifikates.
     */
    private Name subjectName;

    /**
     * Der Issuer-Name des Zertifikates.
     */
    private Name issuerName;

    /**
     * Die Seriennummer des Zertifikates.
     */
    private BigInteger serial;

    /**
     * Das Zertifikat, das zur Signatur gehört.
     */
    private X509Certificate certificate;

    /**
     * Der Rückgabewert der Signaturprüfung.
     *
     * <ul>
     * <li>Prüfung erfolgreich: 0</li>
     * <li>Unbekannt: -1</li>
     * </ul>
     */
    private int signatureCheckCode;

    /**
     * Der Rückgabewert der Zertifiaksprüfung.
     *
     * <ul>
     * <li>Prüfung erfolgreich: 0</li>
     * <li>Unbekannt: -1</li>
     * </ul>
     */
    private int certificateCheckCode;

    /**
     * Der Rückgabewert der Manifestprüfung.
     *
     * <ul>
     * <li>Prüfung erfolgreich: 0</li>
     * <li>Unbekannt: -1</li>
     * </ul>
     */
    private int manifestCheckCode;

    /**
     * Der Rückgabewert der XMLDSig-Manifestprüfung.
     *
     * <ul>
     * <li>Prüfung erfolgreich: 0</li>
     * <li>Unbekannt: -1</li>
     * </ul>
     */
    private int xmldsigManifestCheckCode;

    /**
     * Gibt an, ob es sich um ein qualifiziertes Zertifikat handelte.
     *
     * <ul>
     * <li>wahr: Es handelt sich um ein qualifiziertes Zertifikat.</li>
     * <li>falsch: Es handelt sich um kein qualifiziertes Zertifikat.</li>
     * </ul>
     */
    private boolean qualifiedCertificate;

    /**
     * Der Datentyp der Signatur als String, als Key zur Messages-Resource
     */
    private String signatureType;

    /**
     * Data that was signed.
     */
    private List<DataPackage> signedDataArray = null;

    /**
     * Names of the signed files. Only the ASIC XML constructor and setSignedFiles fill it; when it
     * is null or empty, appendSignedFiles writes no SignedFiles element.
     */
    private List<String> signedFiles = null;

    /**
     * Official Signature Status of Certificate
     */
    private OfficialSignatureStatus officialSignatureStatus;

    /**
     * Both default to the empty string rather than null. toXMLString writes the signaturealgorithm
     * and signatureByteRange attributes only when both are non-empty and a locale is given, so
     * setting only one of them adds nothing to the output.
     */
    private String signatureAlgorithm = "";
    private String byteRangeCovered = "";

    /**
     * the date of the verification
     */
    private Date verificationDate;
    /**
     * the date the signature was applied
     */
    private Date signatureDate;

    /**
     * Index der Signatur.
     */
    private int index;

    /**
     * Eine Annotation, die mit dem Zertifikat verbunden ist.
     */
    private String certificateAnnotation;

    /**
     * trustedService
     */
    private String tslIssuerCountryCode = null;
    /**
     * Trusted-service details copied by every response constructor. A null value means
     * appendTSLInformation leaves out the matching element.
     */
    private String serviceTypeStatus = null;
    private String serviceTypeIdentifier = null;
    /**
     * Written in lower case into the QualifiedSource element of the certificate section; null
     * leaves that element out.
     */
    private String qualifiedSource_ = null;
    /**
     * Each list element becomes one child element in appendTSLInformation; a null or empty list
     * leaves out the wrapper element as well.
     */
    private List<String> qualifiers = null;
    private List<String> additionalServiceInformation = null;

    /**
     * True only when the type is X509. The default constructor sets XML and no constructor changes
     * it, so this becomes true only after setTypeOfVerification(X509). A null type set through the
     * setter would make this call throw NullPointerException.
     */
    public boolean isCertificateCheckOnly() {
        return typeOfVerification.equals(VerificationType.X509);
    }

    /**
     * Annotationen aus der Signatur.
     */
    private List<AnnotationEntry> signatureAnnotations;

    /**
     * Gibt an, ob das Zertifikat einer öffentlichen Stelle gehört.
     */
    private boolean publicAuthority;

    /**
     * Der Code der dem Zertifikat zugehörigen öffentlichen Stelle.
     */
    private String publicAuthorityCode;

    /**
     * The logger to issue messages to.
     */
    private final Logger log = Logger.getLogger(this.getClass());

    /**
     * Type of this verification.
     */
    private VerificationType typeOfVerification;

    /**
     * Associated verification record.
     */
    private VerificationRecord associatedVerificationRecord;

    /**
     * Starts as true and is changed only through the setter; toXMLString always writes it as an
     * attribute of SignatureInfo.
     */
    private boolean signatureCoversWholeDocument;

    /**
     * Both come from the response constructors. The device value is written in lower case into the
     * certificate section when it is not null.
     */
    private String secureSignatureCreationDevice;
    private String issuerCountryCode;

    /**
     * Static cache shared by all instances and keyed by locale. getResource adds a bundle the
     * first time a locale is used, and entries are never removed, so each locale's bundle is
     * loaded at most once per class loader.
     */
    private static HashMap<Locale, ResourceBundle> resourceBundleMap = new HashMap<>();

    /**
     * Standard-Konstruktor.
     */
    public SignatureVerificationResult() {
        // Every check code starts at -1, meaning unknown, so a result that was never filled in is
        // not counted as valid. The annotation list is created here, which lets
        // addSignatureAnnotation and appendSignatureAnnotations use it without a null check. Each
        // other constructor calls this one first, so any field it does not set keeps these values.
        this.subjectName = null;
        this.issuerName = null;
        this.serial = null;
        this.certificate = null;
        this.signatureCheckCode = -1;
        this.certificateCheckCode = -1;
        this.qualifiedCertificate = false;
        this.manifestCheckCode = -1;
        this.xmldsigManifestCheckCode = -1;
        this.verificationDate = null;
        this.signatureDate = null;
        this.index = -1;
        this.certificateAnnotation = null;
        this.signatureType = null;
        this.signatureAnnotations = new ArrayList<>();
        this.publicAuthority = false;
        this.publicAuthorityCode = null;
        this.officialSignatureStatus = OfficialSignatureStatus.UNKNOWN;
        this.associatedVerificationRecord = null;
        // No other constructor changes this value, so CMS, PDF and X509 results keep the XML label
        // keys and manifest checks until setTypeOfVerification is called.
        this.typeOfVerification = VerificationType.XML;
        this.signatureCoversWholeDocument = true;
        secureSignatureCreationDevice = null;
        issuerCountryCode = null;
    }

    /**
     * Konstruktor für PDF-AS Ergebnisse.
     *
     * @param pdfasVerifyResult
     *            das von PDFAS erhaltene Ergebnis.
     * @throws VerificationException
     *             wenn ein Fehler aufgetreten ist.
     */
    public SignatureVerificationResult(VerifyResult pdfasVerifyResult) throws VerificationException {
        // Runs the default constructor first, so fields that PDF-AS does not provide, such as
        // xmldsigManifestCheckCode and the annotations, keep their default values.
        this();
        try {
            // The signer certificate is re-encoded into an IAIK X509Certificate. An encoding or
            // parsing failure is wrapped in a VerificationException by the catch blocks at the
            // end.
            this.certificate = new X509Certificate(pdfasVerifyResult.getSignerCertificate().getEncoded());
            this.certificateCheckCode = pdfasVerifyResult.getCertificateCheck().getCode();

            this.signatureCheckCode = pdfasVerifyResult.getValueCheckCode().getCode();
            this.manifestCheckCode = pdfasVerifyResult.getManifestCheckCode().getCode();

            // The names are parsed from the certificate's DN strings, so the certificate must be
            // assigned first. A DN that cannot be parsed raises RFC2253NameParserException, which
            // is wrapped as well.
            this.issuerName = new RFC2253NameParser(this.certificate.getIssuerDN().getName()).parse();
            this.subjectName = new RFC2253NameParser(this.certificate.getSubjectDN().getName()).parse();

            this.serial = this.certificate.getSerialNumber();

            this.qualifiedCertificate = pdfasVerifyResult.isQualifiedCertificate();

            this.verificationDate = pdfasVerifyResult.getVerificationTime();
            this.signatureDate = pdfasVerifyResult.getSigningTime();
            // Only the values "textual" and "binary" are mapped to message keys. Any other value
            // leaves signatureType null, and appendSignatureType then writes no SignatureType
            // element.
            if ("textual".equals(pdfasVerifyResult.getSignatureType()))
                this.signatureType = "documentformat.pdfas.textual";
            if ("binary".equals(pdfasVerifyResult.getSignatureType()))
                this.signatureType = "documentformat.pdfas.binary";
            this.publicAuthority = pdfasVerifyResult.isPublicAuthority();
            this.publicAuthorityCode = pdfasVerifyResult.getPublicAuthorityCode();
            this.secureSignatureCreationDevice = pdfasVerifyResult.getSecureSignatureCreationDevice();
            this.issuerCountryCode = pdfasVerifyResult.getIssuerCountryCode();

            // Must run after issuerName, publicAuthority and certificateCheckCode are set. If it
            // ran earlier, it would see the defaults null, false and -1.
            officialSignatureStatus = VerificationUtil.evaluateOfficialSignatureStatus(this.issuerName, this.publicAuthority, this.certificateCheckCode);

            // Read once here because both the MOA branch and the PDFAS branch take the MIME type
            // of the DataPackage from this source.
            DataSource signedDataSource = pdfasVerifyResult.getSignedData();

            // the configured source of the signed data decides where it is taken from
            if ("MOA".equalsIgnoreCase(Configuration.getPDFASConfiguration("signeddata.source"))) {
                // The configuration value is compared without regard to case. "MOA" decodes the
                // Base64 hash input, "PDFAS" takes the raw bytes from the data source, and any
                // other or missing value turns signed data off.
                log.debug("Evaluating ReturnHashInputData from MOA.");

                // Without hash input the list stays null. If Base64 decoding fails, the error is
                // only logged and the list has already been created, so it stays empty and
                // getSignedData returns null.
                if (MiscUtil.isNotEmpty(pdfasVerifyResult.getHashInputData())) {

                    try {
                        if (signedDataArray == null) {
                            signedDataArray = new ArrayList<>();
                        }

                        signedDataArray
                                .add(new DataPackage(signedDataSource.getMimeType(),
                                        Util.fromBase64String(pdfasVerifyResult.getHashInputData())));
                        // Logs the first element; this is the one just added, unless the list
                        // already held entries.
                        log.debug("ReturnHashInputData successfully retrieved: " + signedDataArray.get(0));

                    } catch (Base64Exception e) {
                        log.error(e);
                    }

                }
            } else if ("PDFAS".equalsIgnoreCase(Configuration.getPDFASConfiguration("signeddata.source"))) {
                log.debug("Getting signed data from PDF-AS instead of MOA.");
                // Reads the whole signed data into memory. When the byte array is empty the list
                // stays null.
                byte[] data = signedDataSource.getAsByteArray();
                if (MiscUtil.isNotEmpty(data)) {
                    if (signedDataArray == null) {
                        signedDataArray = new ArrayList<>();
                    }
                    signedDataArray.add(new DataPackage(signedDataSource.getMimeType(), data));
                    log.debug("ReturnHashInputData successfully retrieved: " + signedDataArray.get(0));
                }
            } else {
                log.info("Retrieval of signed data is turned OFF.");
                // Set to null explicitly so that getSignedDataArray and getSignedData both report
                // that no data is available.
                signedDataArray = null;
            }

            // Trusted-service fields are copied last; an exception thrown earlier in the try block
            // leaves the object unused, because the constructor then throws.
            this.tslIssuerCountryCode = pdfasVerifyResult.getTSLIssuerCountryCode();
            this.serviceTypeStatus = pdfasVerifyResult.getServiceTypeStatus();
            this.serviceTypeIdentifier = pdfasVerifyResult.getServiceTypeIdentifier();
            this.qualifiedSource_ = pdfasVerifyResult.getQualifiedSource();
            this.qualifiers = pdfasVerifyResult.getQualifiers();
            this.additionalServiceInformation = pdfasVerifyResult.getAdditionalServiceInformation();

        } catch (CertificateEncodingException e) {
            // All three exception types become a VerificationException with the original as its
            // cause, so callers handle only one checked type.
            throw new VerificationException(e);
        } catch (CertificateException e) {
            throw new VerificationException(e);
        } catch (RFC2253NameParserException e) {
            throw new VerificationException(e);
        }
    }

    /**
     * Delegates to the generic MOA constructor through a cast, so all certificate, code and
     * hash-input handling there applies. It then overwrites the dates, adds the signed files and
     * fills in a fallback type.
     */
    public SignatureVerificationResult(ASICXMLSignatureResultImpl moaVerifyResult) throws VerificationException {
        this((asit.moa.client.verify.VerifyResult) moaVerifyResult);

        // The signature date comes from the signing time. When the response has no verification
        // date, the signing time is used for it too, so appendValidity still checks the
        // certificate and appendChecks still writes VerificationTime.
        this.signatureDate = moaVerifyResult.getSigningTime();
        this.verificationDate = moaVerifyResult.getDateOfVerification();
        if (this.verificationDate == null)
            this.verificationDate = moaVerifyResult.getSigningTime();
        this.signedFiles = moaVerifyResult.getSignedFiles();

        // Used only when the form check gave no highest profile, so an ASIC XML result always has
        // a type key to display.
        if (this.signatureType == null)
            this.signatureType = "documentformat.xml.fullname";

        // The trusted-service fields are copied again from the ASIC result after delegation; these
        // values are the final ones.
        this.tslIssuerCountryCode = moaVerifyResult.getTSLIssuerCountryCode();
        this.serviceTypeStatus = moaVerifyResult.getServiceTypeStatus();
        this.serviceTypeIdentifier = moaVerifyResult.getServiceTypeIdentifier();
        this.qualifiedSource_ = moaVerifyResult.getQualifiedSource();
        this.qualifiers = moaVerifyResult.getQualifiers();
        this.additionalServiceInformation = moaVerifyResult.getAdditionalServiceInformation();
    }

    /**
     * Generic MOA constructor. It never sets signatureDate, so that date stays null unless a
     * subclass constructor or setSignatureDate sets it; compareTo then places the result before
     * results that have a date.
     */
    public SignatureVerificationResult(asit.moa.client.verify.VerifyResult moaVerifyResult) throws VerificationException {
        this();
        this.certificate = moaVerifyResult.getCertificate();
        this.certificateCheckCode = moaVerifyResult.getCertificateCheckCode();
        this.signatureCheckCode = moaVerifyResult.getSignatureCheckCode();
        this.issuerName = moaVerifyResult.getIssuerName();
        this.serial = moaVerifyResult.getSubjectSerial();
        this.subjectName = moaVerifyResult.getSubjectName();
        this.qualifiedCertificate = moaVerifyResult.isQualifiedCertificate();
        this.manifestCheckCode = moaVerifyResult.getManifestCheckCode();
        this.xmldsigManifestCheckCode = moaVerifyResult.getXmldsigManifestCheckCode();
        this.verificationDate = moaVerifyResult.getDateOfVerification();
        this.publicAuthority = moaVerifyResult.isPublicAuthority();
        this.publicAuthorityCode = moaVerifyResult.getPublicAuthorityCode();
        this.secureSignatureCreationDevice = moaVerifyResult.getSecureSignatureCreationDevice();
        this.issuerCountryCode = moaVerifyResult.getIssuerCountryCode();

        // Computed only after issuerName, publicAuthority and certificateCheckCode are assigned
        // above, for the same reason as in the PDF-AS constructor.
        officialSignatureStatus = VerificationUtil.evaluateOfficialSignatureStatus(this.issuerName,
                this.publicAuthority, this.certificateCheckCode);

        // The form check result is used without a null check, so the response must provide one. A
        // null profile keeps the default null type.
        String signatureType = moaVerifyResult.getFormCheckResult().getHighestFulfilledProfile();
        if (signatureType != null)
            this.signatureType = signatureType;

        this.tslIssuerCountryCode = moaVerifyResult.getTSLIssuerCountryCode();
        this.serviceTypeStatus = moaVerifyResult.getServiceTypeStatus();
        this.serviceTypeIdentifier = moaVerifyResult.getServiceTypeIdentifier();
        this.qualifiedSource_ = moaVerifyResult.getQualifiedSource();
        this.qualifiers = moaVerifyResult.getQualifiers();
        this.additionalServiceInformation = moaVerifyResult.getAdditionalServiceInformation();

        // Each hash input is decoded and labelled by its first byte: content starting with '<' is
        // stored as application/xhtml+xml, anything else as text/html. Each decoded content must
        // hold at least one byte. With more than one entry, getSignedData throws and callers must
        // use getSignedDataArray.
        if (moaVerifyResult.getHashInputData() != null && moaVerifyResult.getHashInputData().length != 0) {

            HashInputData[] dataArray = moaVerifyResult.getHashInputData();
            signedDataArray = new ArrayList<>();

            for (HashInputData data : dataArray) {
                byte[] content = data.getDecodedContent();
                if (content[0] == '<') {
                    signedDataArray.add(new DataPackage("application/xhtml+xml", content));
                } else {
                    signedDataArray.add(new DataPackage("text/html", content));
                }

            }

        } else {
            // The list stays null here, so getSignedData returns null.
            log.debug("No HashInputData available.");
        }

    }

    /**
     * The signing date is passed in by the caller instead of being read from the response. The
     * manifest code is fixed at 0 so that isValid depends only on the signature and certificate
     * codes. xmldsigManifestCheckCode stays -1, so no XMLDSIGManifestCheck element is written even
     * if the type is set to XML.
     */
    public SignatureVerificationResult(VerifyCMSSignatureResponse verifyCMSSignatureResponse, Date signatureDate)
            throws VerificationException {
        this();
        this.certificate = verifyCMSSignatureResponse.getSubjectCertificate();
        this.certificateCheckCode = verifyCMSSignatureResponse.getCertificateCheckCode();
        this.signatureCheckCode = verifyCMSSignatureResponse.getSignatureCheckCode();
        this.issuerName = verifyCMSSignatureResponse.getIssuerName();
        this.serial = verifyCMSSignatureResponse.getSubjectSerialNumber();
        this.subjectName = verifyCMSSignatureResponse.getSubjectName();
        this.qualifiedCertificate = verifyCMSSignatureResponse.isQualifiedCertificate();
        this.manifestCheckCode = 0;
        this.verificationDate = verifyCMSSignatureResponse.getDateOfVerification();
        this.signatureDate = signatureDate;
        this.publicAuthority = verifyCMSSignatureResponse.isPublicAuthority();
        this.publicAuthorityCode = verifyCMSSignatureResponse.getPublicAuthorityCode();
        this.secureSignatureCreationDevice = verifyCMSSignatureResponse.getSecureSignatureCreationDevice();
        this.issuerCountryCode = verifyCMSSignatureResponse.getIssuerCountryCode();

        // Uses the issuer, public authority flag and certificate code just copied from the
        // response.
        this.officialSignatureStatus = VerificationUtil.evaluateOfficialSignatureStatus(this.issuerName,
                this.publicAuthority, this.certificateCheckCode);

        // A missing CAdES form check leaves signatureType null, so appendSignatureType writes
        // nothing for it.
        final CAdESFormCheckResult cmsFormCheckResult = verifyCMSSignatureResponse.getCAdESFormCheckResult();
        if (cmsFormCheckResult != null)
            this.signatureType = cmsFormCheckResult.getHighestFulfilledProfile();

        this.tslIssuerCountryCode = verifyCMSSignatureResponse.getTslIssuerCountryCode();
        this.serviceTypeStatus = verifyCMSSignatureResponse.getServiceTypeStatus();
        this.serviceTypeIdentifier = verifyCMSSignatureResponse.getServiceTypeIdentifier();
        this.qualifiedSource_ = verifyCMSSignatureResponse.getQualifiedSource();
        this.qualifiers = verifyCMSSignatureResponse.getQualifiers();
        this.additionalServiceInformation = verifyCMSSignatureResponse.getAdditionalServiceInformation();
    }

    /**
     * PDF result: the manifest code is fixed at 0, and the verification date falls back to the
     * signature date when the response has none. For example, a response with no verification date
     * but a signature date still gets a Validity section checked against that date.
     */
    public SignatureVerificationResult(PDFSignatureResult pdfSignatureResponse) throws VerificationException {
        this();
        this.certificate = pdfSignatureResponse.getSubjectCertificate();
        this.certificateCheckCode = pdfSignatureResponse.getCertificateCheckCode();
        this.signatureCheckCode = pdfSignatureResponse.getSignatureCheckCode();
        this.issuerName = pdfSignatureResponse.getIssuerName();
        this.serial = pdfSignatureResponse.getSubjectSerialNumber();
        this.subjectName = pdfSignatureResponse.getSubjectName();
        this.qualifiedCertificate = pdfSignatureResponse.isQualifiedCertificate();
        this.manifestCheckCode = 0;
        this.verificationDate = pdfSignatureResponse.getDateOfVerification();
        this.signatureDate = pdfSignatureResponse.getSignatureDate();
        if (this.verificationDate == null)
            this.verificationDate = pdfSignatureResponse.getSignatureDate();
        this.publicAuthority = pdfSignatureResponse.isPublicAuthority();
        this.publicAuthorityCode = pdfSignatureResponse.getPublicAuthorityCode();
        this.secureSignatureCreationDevice = pdfSignatureResponse.getSecureSignatureCreationDevice();
        this.issuerCountryCode = pdfSignatureResponse.getIssuerCountryCode();

        this.officialSignatureStatus = VerificationUtil.evaluateOfficialSignatureStatus(this.issuerName,
                this.publicAuthority, this.certificateCheckCode);

        this.tslIssuerCountryCode = pdfSignatureResponse.getTslIssuerCountryCode();
        this.serviceTypeStatus = pdfSignatureResponse.getServiceTypeStatus();
        this.serviceTypeIdentifier = pdfSignatureResponse.getServiceTypeIdentifier();
        this.qualifiedSource_ = pdfSignatureResponse.getQualifiedSource();
        this.qualifiers = pdfSignatureResponse.getQualifiers();
        this.additionalServiceInformation = pdfSignatureResponse.getAdditionalServiceInformation();

        // The PAdES highest profile becomes the type key; a missing form check leaves
        // signatureType null.
        final PAdESFormCheckResult padesFormCheckResult = pdfSignatureResponse.getPadesFormCheckResult();
        if (padesFormCheckResult != null)
            this.signatureType = padesFormCheckResult.getHighestFulfilledProfile();

    }

    /**
     * ASIC CMS result: mapped like the CMS constructor, but both dates come from the response,
     * with the same fallback of verification date to signature date as the PDF constructor.
     */
    public SignatureVerificationResult(ASICCMSSignatureResult verifyCMSSignatureResponse) throws VerificationException {
        this();
        this.certificate = verifyCMSSignatureResponse.getSubjectCertificate();
        this.certificateCheckCode = verifyCMSSignatureResponse.getCertificateCheckCode();
        this.signatureCheckCode = verifyCMSSignatureResponse.getSignatureCheckCode();
        this.issuerName = verifyCMSSignatureResponse.getIssuerName();
        this.serial = verifyCMSSignatureResponse.getSubjectSerialNumber();
        this.subjectName = verifyCMSSignatureResponse.getSubjectName();
        this.qualifiedCertificate = verifyCMSSignatureResponse.isQualifiedCertificate();
        this.manifestCheckCode = 0;
        this.verificationDate = verifyCMSSignatureResponse.getDateOfVerification();
        this.signatureDate = verifyCMSSignatureResponse.getSignatureDate();
        if (this.verificationDate == null)
            this.verificationDate = verifyCMSSignatureResponse.getSignatureDate();
        this.publicAuthority = verifyCMSSignatureResponse.isPublicAuthority();
        this.publicAuthorityCode = verifyCMSSignatureResponse.getPublicAuthorityCode();
        this.secureSignatureCreationDevice = verifyCMSSignatureResponse.getSecureSignatureCreationDevice();
        this.issuerCountryCode = verifyCMSSignatureResponse.getIssuerCountryCode();

        this.officialSignatureStatus = VerificationUtil.evaluateOfficialSignatureStatus(this.issuerName,
                this.publicAuthority, this.certificateCheckCode);

        this.tslIssuerCountryCode = verifyCMSSignatureResponse.getTslIssuerCountryCode();
        this.serviceTypeStatus = verifyCMSSignatureResponse.getServiceTypeStatus();
        this.serviceTypeIdentifier = verifyCMSSignatureResponse.getServiceTypeIdentifier();
        this.qualifiedSource_ = verifyCMSSignatureResponse.getQualifiedSource();
        this.qualifiers = verifyCMSSignatureResponse.getQualifiers();
        this.additionalServiceInformation = verifyCMSSignatureResponse.getAdditionalServiceInformation();

        // As in the other CMS path, only a present form check sets the type key.
        final CAdESFormCheckResult cmsFormCheckResult = verifyCMSSignatureResponse.getCAdESFormCheckResult();
        if (cmsFormCheckResult != null)
            this.signatureType = cmsFormCheckResult.getHighestFulfilledProfile();
    }

    public String getSecureSignatureCreationDevice() {
        return secureSignatureCreationDevice;
    }

    public void setSecureSignatureCreationDevice(String secureSignatureCreationDevice) {
        this.secureSignatureCreationDevice = secureSignatureCreationDevice;
    }

    public String getIssuerCountryCode() {
        return issuerCountryCode;
    }

    public void setIssuerCountryCode(String issuerCountryCode) {
        this.issuerCountryCode = issuerCountryCode;
    }

    public VerificationRecord getAssociatedVerificationRecord() {
        return associatedVerificationRecord;
    }

    public void setAssociatedVerificationRecord(VerificationRecord associatedVerificationRecord) {
        this.associatedVerificationRecord = associatedVerificationRecord;
    }

    /**
     * Entries keep the order in which they were added, and appendSignatureAnnotations writes them
     * in that order.
     */
    public void addSignatureAnnotation(AnnotationEntry signatureAnnotation) {
        this.signatureAnnotations.add(signatureAnnotation);
    }

    public List<AnnotationEntry> getSignatureAnnotations() {
        // Returns a read-only view, so callers cannot change the list through it, but later calls
        // to addSignatureAnnotation still show up in the view.
        return Collections.unmodifiableList(this.signatureAnnotations);
    }

    /**
     * get a reference to the signed data object
     *
     * @return signed data object
     */
    public DataPackage getSignedData() throws VerificationException {

        // Returns null both when the list is null and when it is empty. More than one entry is an
        // error here. For example, two MOA hash inputs give a size of 2 and the exception message
        // reports that 2.
        if (signedDataArray == null || signedDataArray.size() == 0)
            return null;

        if (this.signedDataArray.size() > 1)
            throw new VerificationException(
                    "signedDataArray.size() is not 1 as expected, but " + this.signedDataArray.size());

        return this.signedDataArray.get(0);
    }

    /**
     * set a reference to the signed data object
     *
     * @param data
     *            a Java object representing the signed data
     */
    public void setSignedData(DataPackage data) {
        // Appends instead of replacing. Calling this twice leaves two entries, and getSignedData
        // then throws.
        if (signedDataArray == null) {
            signedDataArray = new ArrayList<>();
        }
        this.signedDataArray.add(data);
    }

    /**
     * get the list of signed data objects (or null, if none is available)
     *
     * @return the signed data objects
     */
    public List<DataPackage> getSignedDataArray() {
        // Returns the internal list itself, not a copy; it may be null when no signed data was
        // found or retrieval was turned off.
        return signedDataArray;
    }

    /**
     * Whether a notice is shown when no signed data is available.
     **/
    public boolean showSignedDataNotAvailableNotice() {
        // Always returns true, whatever data is present.
        return true;
    }

    /**
     * Get the data type of the signature.
     *
     * @return the data type of the signature.
     */
    public String getSignatureType() {
        return this.signatureType;
    }

    /**
     * Der Datatype der Signatur.
     *
     * @param signatureType
     *            der Datentyp der Signatur.
     */
    public void setSignatureType(String signatureType) {
        // The value is used as a message key: appendSignatureType wraps it as "#{key}" and
        // resolves it through VerificationUtil.replace.
        this.signatureType = signatureType;
    }

    /**
     * Gibt den Index der Signatur zurück.
     *
     * @return der Index der Signatur.
     */
    public int getIndex() {
        // Stays -1 until setIndex is called; no constructor sets it.
        return this.index;
    }

    /**
     * Gibt die Annotation des Zertifikates zurück.
     *
     * @return die Annotation des Zertifikates.
     */
    public String getCertificateAnnotation() {
        return this.certificateAnnotation;
    }

    /**
     * Gibt den Status der Zertifikats zurück.
     *
     * @return der Status des Zertifikats
     */
    public OfficialSignatureStatus getOfficialSignatureStatus() {
        return this.officialSignatureStatus;
    }

    /**
     * Setzt den Status des Zertifikats.
     *
     * @param officialSignatureStatus
     *            der Status des Zertifikats.
     */
    public void setOfficialSignatureStatus(OfficialSignatureStatus officialSignatureStatus) {
        this.officialSignatureStatus = officialSignatureStatus;
    }

    /**
     * Setzt die Annotation des Zertifikates.
     *
     * @param certificateAnnotation
     *            die Annotation des Zertifikats.
     */
    public void setCertificateAnnotation(String certificateAnnotation) {
        // appendCertificate resolves this value through VerificationUtil.replace with the output
        // locale before escaping it, so it may hold a text or a key in the "#{...}" form.
        this.certificateAnnotation = certificateAnnotation;
    }

    /**
     * Setzt den Index der Signatur.
     *
     * @param index
     *            der Index der Signatur.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Gibt zurück, ob es sich um ein QC gehandelt hat.
     *
     * @return wahr, wenn es sich um ein QC gehandelt hat.
     */
    public boolean isQualifiedCertificate() {
        return this.qualifiedCertificate;
    }

    /**
     * Setzt, ob es sich um ein QC handelt.
     *
     * @param qualifiedCertificate
     *            wahr, wenn es sich um ein QC handelt.
     */
    public void setQualifiedCertificate(boolean qualifiedCertificate) {
        this.qualifiedCertificate = qualifiedCertificate;
    }

    /**
     * Gibt das Zertifikat zurück.
     *
     * @return das Zertifikat.
     */
    public X509Certificate getCertificate() {
        return this.certificate;
    }

    /**
     * Setzt das Zertifikat.
     *
     * @param certificate
     *            das Zertifikat.
     */
    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    /**
     * Gibt den Name des Ausstellers des Zertifikats zurück.
     *
     * @return der Name des Ausstellers.
     */
    public Name getIssuerName() {
        return this.issuerName;
    }

    /**
     * Setzt den Namen des Ausstellers.
     *
     * @param issuerName
     *            der Name des Ausstellers.
     */
    public void setIssuerName(Name issuerName) {
        this.issuerName = issuerName;
    }

    /**
     * Gibt die Seriennummer des Zertifikats zurück.
     *
     * @return die Seriennummer.
     */
    public BigInteger getSerial() {
        return this.serial;
    }

    /**
     * Setzt die Seriennummer des Zertifikats.
     *
     * @param serial
     *            die Seriennummer des Zertifikats.
     */
    public void setSerial(BigInteger serial) {
        this.serial = serial;
    }

    /**
     * Gibt den Subjekt-Namen des Zertifikats zurück.
     *
     * @return der Subjekt-Namen des Zertifikats.
     */
    public Name getSubjectName() {
        return this.subjectName;
    }

    /**
     * Setzt den Subjekt-Namen des Zertifikats.
     *
     * @param subjectName
     *            der Subjekt-Namen des Zertifikats.
     */
    public void setSubjectName(Name subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * Setzt das Verifizierungsdatum.
     *
     * @param verificationDate
     *            das Verifizierungsdatum.
     */
    public void setVerificationDate(Date verificationDate) {
        // A null verification date makes appendValidity skip the whole Validity element and
        // appendChecks leave out VerificationTime.
        this.verificationDate = verificationDate;
    }

    /**
     * Setzt das Signaturdatum.
     *
     * @param signatureDate
     *            das Signaturdatum.
     */
    public void setSignatureDate(Date signatureDate) {
        // A null signing date leaves out SigningTime in appendChecks and changes where compareTo
        // sorts this result.
        this.signatureDate = signatureDate;
    }

    public Date getVerificationDate() {
        return this.verificationDate;
    }

    public Date getSignatureDate() {
        return this.signatureDate;
    }

    /**
     * Gibt zurück, ob die Prüfung des Zertifikates erfolgreich war.
     *
     * <ul>
     * <li>Prüfung erfolgreich: 0</li>
     * <li>Unbekannt: -1</li>
     * </ul>
     *
     * @return der Wert der Zertifikatsprüfung.
     */
    public int getCertificateCheckCode() {
        return this.certificateCheckCode;
    }

    /**
     * Sets the certificate check code.
     *
     * <ul>
     * <li>Prüfung erfolgreich: 0</li>
     * <li>Unbekannt: -1</li>
     * </ul>
     *
     * @param certificateCheckCode
     *            the certificate check code.
     */
    public void setCertificateCheckCode(int certificateCheckCode) {
        this.certificateCheckCode = certificateCheckCode;
    }

    public int getManifestCheckCode() {
        return this.manifestCheckCode;
    }

    public void setManifestCheckCode(final int manifestCheckCode) {
        this.manifestCheckCode = manifestCheckCode;
    }

    /**
     * Gets the status of the xmldsig manifest verification.
     *
     * @return 0 if everything is ok.
     */
    public int getXmldsigManifestCheckCode() {
        return this.xmldsigManifestCheckCode;
    }

    /**
     * Sets the status of the xmldsig manifest verification.
     *
     * @param xmldsigManifestCheckCode
     *            the current status.
     */
    public void setXmldsigManifestCheckCode(int xmldsigManifestCheckCode) {
        this.xmldsigManifestCheckCode = xmldsigManifestCheckCode;
    }

    /**
     * Gibt zurück, ob die Prüfung der Signatur erfolgreich war.
     *
     * <ul>
     * <li>Prüfung erfolgreich: 0</li>
     * <li>Unbekannt: -1</li>
     * </ul>
     *
     * @return der Wert der Signatureprüfung.
     */
    public int getSignatureCheckCode() {
        return this.signatureCheckCode;
    }

    /**
     * Setzt den Wert der Signaturprüfung.
     *
     * <ul>
     * <li>Prüfung erfolgreich: 0</li>
     * <li>Unbekannt: -1</li>
     * </ul>
     *
     * @param signatureCheckCode
     *            der Wert der Signaturprüfung.
     */
    public void setSignatureCheckCode(int signatureCheckCode) {
        this.signatureCheckCode = signatureCheckCode;
    }

    /**
     * Gibt an, ob die Signatur ganz gültig ist.
     *
     * <ul>
     * <li>Zertifikatsprüfung: erfolgreich</li>
     * <li>Signaturprüfung: erfolgreich</li>
     * <li>Manifestprüfung: erfolgreich</li>
     * </ul>
     *
     * @return wahr, wenn die Signatur ganz gültig ist, ansonsten falsch.
     */
    public boolean isValid() {
        // all checks have to pass; CMS and PDF signatures carry manifest code 0
        if (certificateCheckCode == 0 && manifestCheckCode == 0 && signatureCheckCode == SignatureCheckCode.VALID)
            return true;
        else
            return false;
    }

    /**
     * Delegates to the locale overload; the request must not be null.
     */
    private void appendSignatureType(final StringBuffer sb, final HttpServletRequest request) {
        appendSignatureType(sb, request.getLocale());
    }

    private void appendSignatureType(final StringBuffer sb, final Locale locale) {
        // Nothing is written for a null or empty type. Otherwise the key is resolved and escaped;
        // for example, "documentformat.pdfas.binary" is looked up as
        // "#{documentformat.pdfas.binary}".
        if (MiscUtil.isNotEmpty(this.signatureType)) {
            sb.append("<r:SignatureType>")
                    .append(XmlEscapers.xmlAttributeEscaper()
                            .escape(VerificationUtil.replace("#{" + this.signatureType + "}", locale)))
                    .append("</r:SignatureType>");
        }
    }

    /**
     * Delegates to the locale overload using the request's locale; the request must not be null.
     */
    private void appendSignatureAnnotations(final StringBuffer sb, final HttpServletRequest request) {
        appendSignatureAnnotations(sb, request.getLocale());
    }

    private void appendSignatureAnnotations(final StringBuffer sb, final Locale locale) {
        // An empty annotation list writes no wrapper element at all.
        if (!signatureAnnotations.isEmpty()) {
            sb.append("<r:SignatureAnnotations>");
            for (Iterator<AnnotationEntry> it = signatureAnnotations.iterator(); it.hasNext();) {
                final AnnotationEntry entry = it.next();
                sb.append("<r:SignatureAnnotation>");
                // A non-empty annotation key wins over the static text: the key is resolved for
                // the locale, and the text is used only when no key is set. Both results are
                // escaped.
                if (MiscUtil.isNotEmpty(entry.getAnnotationKey()))
                    // load dynamic text specified by key
                    sb.append(XmlEscapers.xmlAttributeEscaper().escape(
                            VerificationUtil.replace("#{" + entry.getAnnotationKey() + "}", locale)));
                else
                    // static text
                    sb.append(XmlEscapers.xmlAttributeEscaper().escape(entry.getAnnotationText()));
                sb.append("</r:SignatureAnnotation>");
            }
            sb.append("</r:SignatureAnnotations>");
        }
    }

    private void appendSignedFiles(final StringBuffer sb, final Locale locale) {
        // A null or empty list leaves out the wrapper element.
        if (signedFiles != null && !signedFiles.isEmpty()) {
            sb.append("<r:SignedFiles>");
            for (String signedFile : signedFiles) {
                sb.append("<r:SignedFile>");
                // String.valueOf turns a null entry into the text "null" instead of throwing.
                sb.append(XmlEscapers.xmlAttributeEscaper().escape(String.valueOf(signedFile)));
                sb.append("</r:SignedFile>");
            }
            sb.append("</r:SignedFiles>");
        }
    }

    /**
     * Needs a non-null subject name, because every lookup below calls getSubjectName() directly.
     * The values of each RDN type are turned into strings and escaped before any output, and each
     * value gets its own element, in the order Name, Title, OrganizationalUnit, Organization,
     * Country, Email, SerialNumber.
     */
    private void appendSigner(final StringBuffer sb) {
        // Get components of subject names
        Object[] rdnValues = getSubjectName().getRDNValues(ObjectID.title);
        String[] titles = escapeXML(ToStringUtil.toStringArray(rdnValues));
        rdnValues = getSubjectName().getRDNValues(ObjectID.commonName);
        String[] commonNames = escapeXML(ToStringUtil.toStringArray(rdnValues));
        rdnValues = getSubjectName().getRDNValues(ObjectID.organizationalUnit);
        String[] organizationalUnits = escapeXML(ToStringUtil.toStringArray(rdnValues));
        rdnValues = getSubjectName().getRDNValues(ObjectID.organization);
        String[] organizations = escapeXML(ToStringUtil.toStringArray(rdnValues));
        rdnValues = getSubjectName().getRDNValues(ObjectID.country);
        String[] countries = escapeXML(ToStringUtil.toStringArray(rdnValues));
        rdnValues = getSubjectName().getRDNValues(ObjectID.emailAddress);
        String[] emailAddresses = escapeXML(ToStringUtil.toStringArray(rdnValues));
        rdnValues = getSubjectName().getRDNValues(ObjectID.serialNumber);
        String[] serialNumbers = escapeXML(ToStringUtil.toStringArray(rdnValues));

        // The Signer element is always written, even when the subject name holds none of these RDN
        // types.
        sb.append("<r:Signer>");

        if (MiscUtil.isNotEmpty(commonNames)) {
            for (String commonName : commonNames) {
                sb.append("<r:Name>").append(commonName).append("</r:Name>");
            }
        }

        if (MiscUtil.isNotEmpty(titles)) {
            for (String title : titles) {
                sb.append("<r:Title>").append(title).append("</r:Title>");
            }
        }

        if (MiscUtil.isNotEmpty(organizationalUnits)) {
            for (String organizationalUnit : organizationalUnits) {
                sb.append("<r:OrganizationalUnit>").append(organizationalUnit).append("</r:OrganizationalUnit>");
            }
        }

        if (MiscUtil.isNotEmpty(organizations)) {
            for (String organization : organizations) {
                sb.append("<r:Organization>").append(organization).append("</r:Organization>");
            }
        }

        if (MiscUtil.isNotEmpty(countries)) {
            for (String country : countries) {
                sb.append("<r:Country>").append(country).append("</r:Country>");
            }
        }

        if (MiscUtil.isNotEmpty(emailAddresses)) {
            for (String emailAddress : emailAddresses) {
                sb.append("<r:Email>").append(emailAddress).append("</r:Email>");
            }
        }

        // Print serial numbers, if there are any
        if (MiscUtil.isNotEmpty(serialNumbers)) {
            // The subject DN may hold more than one serial number, so all of them are printed.
            for (String serialNumber : serialNumbers) {
                sb.append("<r:SerialNumber>");

                // Dec holds the RDN string as it is, and Hex is added only if that string parses
                // as a decimal BigInteger. For example, "128" gives toByteArray bytes 0x00 and
                // 0x80, the leading zero being the sign byte, while a value such as "AB-12" throws
                // NumberFormatException, so only Dec is written.
                sb.append("<r:Dec>").append(serialNumber).append("</r:Dec>");

                // Serial numbers that are no integers cannot be shown in hex.
                try {
                    // Convert the serial number to BigInteger and get its hex representation
                    String serialNumberHex = ToStringUtil.toString(new BigInteger(serialNumber).toByteArray(), ":",
                            true);
                    sb.append("<r:Hex>").append(serialNumberHex).append("</r:Hex>");
                } catch (NumberFormatException e) {
                    // The failure is logged at debug level only, and the SerialNumber element is
                    // still closed normally below.
                    log.debug("Unable to convert serial number \"" + serialNumber + "\" to hex. (" + e.getMessage()
                            + ")");
                    // Serial number will not be displayed in hex-format
                }
                sb.append("</r:SerialNumber>");
            }
        }

        sb.append("</r:Signer>");
    }

    /**
     * Escapes the array in place and returns the same array; null entries stay null, and a null
     * array gives null.
     */
    private static String[] escapeXML(String[] sArray) {
        if (sArray == null)
            return null;
        for (int i = 0; i < sArray.length; i++) {
            if (sArray[i] != null)
                sArray[i] = XmlEscapers.xmlAttributeEscaper().escape(sArray[i]);
        }
        return sArray;
    }

    /**
     * Like appendSigner, but for the issuer name, without Title; the issuer name must not be null.
     */
    private void appendIssuer(final StringBuffer sb) {
        // Get components of issuer names
        Object[] rdnValues = getIssuerName().getRDNValues(ObjectID.commonName);
        String[] commonNames = escapeXML(ToStringUtil.toStringArray(rdnValues));
        rdnValues = getIssuerName().getRDNValues(ObjectID.organizationalUnit);
        String[] organizationalUnits = escapeXML(ToStringUtil.toStringArray(rdnValues));
        rdnValues = getIssuerName().getRDNValues(ObjectID.organization);
        String[] organizations = escapeXML(ToStringUtil.toStringArray(rdnValues));
        rdnValues = getIssuerName().getRDNValues(ObjectID.country);
        String[] countries = escapeXML(ToStringUtil.toStringArray(rdnValues));
        rdnValues = getIssuerName().getRDNValues(ObjectID.emailAddress);
        String[] emailAddresses = escapeXML(ToStringUtil.toStringArray(rdnValues));
        rdnValues = getIssuerName().getRDNValues(ObjectID.serialNumber);
        String[] serialNumbers = escapeXML(ToStringUtil.toStringArray(rdnValues));

        sb.append("<r:Issuer>");

        if (MiscUtil.isNotEmpty(commonNames)) {
            for (String commonName : commonNames) {
                sb.append("<r:Name>");
                sb.append(commonName).append("</r:Name>");
            }
        }

        if (MiscUtil.isNotEmpty(organizationalUnits)) {
            for (String organizationalUnit : organizationalUnits) {
                sb.append("<r:OrganizationalUnit>").append(organizationalUnit).append("</r:OrganizationalUnit>");
            }
        }

        if (MiscUtil.isNotEmpty(organizations)) {
            for (String organization : organizations) {
                sb.append("<r:Organization>").append(organization).append("</r:Organization>");
            }
        }

        if (MiscUtil.isNotEmpty(countries)) {
            for (String country : countries) {
                sb.append("<r:Country>").append(country).append("</r:Country>");
            }
        }

        if (MiscUtil.isNotEmpty(emailAddresses)) {
            for (String emailAddress : emailAddresses) {
                sb.append("<r:Email>").append(emailAddress).append("</r:Email>");
            }
        }

        // Print serial numbers, if there are any
        if (MiscUtil.isNotEmpty(serialNumbers)) {
            // The issuer DN may hold more than one serial number, so all of them are printed.
            for (String serialNumber : serialNumbers) {
                // Each issuer serial number gets Dec, and Hex only if it parses as a decimal
                // integer, exactly as in appendSigner.
                sb.append("<r:SerialNumber>");

                sb.append("<r:Dec>").append(serialNumber).append("</r:Dec>");

                // Serial numbers that are no integers cannot be shown in hex.
                try {
                    // Convert the serial number to BigInteger and get its hex representation
                    String serialNumberHex = ToStringUtil.toString(new BigInteger(serialNumber).toByteArray(), ":",
                            true);
                    sb.append("<r:Hex>").append(serialNumberHex).append("</r:Hex>");
                } catch (NumberFormatException e) {
                    log.debug("Unable to convert serial number \"" + serialNumber + "\" to hex. (" + e.getMessage()
                            + ")");
                    // Serial number will not be displayed in hex-format
                }
                sb.append("</r:SerialNumber>");
            }
        }

        sb.append("</r:Issuer>");
    }

    private void appendAttributes(final StringBuffer sb, final Locale locale) {
        // The certificate must not be null here. Each returned string is escaped and written as
        // one Attribute element, and a null or empty result writes no Attributes element.
        final String[] oidStrings = VerificationUtil.getOIDStringsFromCertificate(getCertificate(), locale);
        if (MiscUtil.isNotEmpty(oidStrings)) {
            sb.append("<r:Attributes>");
            for (String attributeInfo : oidStrings) {
                sb.append("<r:Attribute>").append(XmlEscapers.xmlAttributeEscaper().escape(attributeInfo))
                        .append("</r:Attribute>");
            }
            sb.append("</r:Attributes>");
        }
    }

    private void appendKeyUsage(final StringBuffer sb, final Locale locale) {
        final X509Certificate cert = getCertificate();
        // Key usages are names and extended key usages are OIDs; both are written as KeyUsage
        // elements, named key usages first.
        final String[] keyUsages = CertificateUtil.getKeyUsage(cert);
        final ObjectID[] extendedKeyUsages = CertificateUtil.getExtendedKeyUsageOIDs(cert);

        // The wrapper is written if either array has entries. Both loops then walk their array, so
        // each array must be non-null whenever this block runs.
        if (MiscUtil.isNotEmpty(keyUsages) || MiscUtil.isNotEmpty(extendedKeyUsages)) {
            sb.append("<r:KeyUsages>");

            for (String keyUsage : keyUsages) {
                final String keyUsageKey = "verification.result.label.certificate.keyusage." + keyUsage;
                String value = null;
                // getResource returns the key itself when the text is missing, so the fallback to
                // the raw usage name below is used only when the bundle holds an empty text.
                value = getResource(locale, keyUsageKey);
                if (MiscUtil.isEmpty(value)) {
                    value = keyUsage;
                }
                sb.append("<r:KeyUsage>").append(XmlEscapers.xmlAttributeEscaper().escape(value))
                        .append("</r:KeyUsage>");
            }

            for (ObjectID eKeyUsageOID : extendedKeyUsages) {
                // The OID string forms the key suffix; for example, an OID "1.3.6.1.5.5.7.3.4" is
                // looked up as "verification.result.label.certificate.keyusage.1.3.6.1.5.5.7.3.4".
                final String keyUsageKey = "verification.result.label.certificate.keyusage." + eKeyUsageOID.getID();
                String value = getResource(locale, keyUsageKey);
                if (MiscUtil.isEmpty(value)) {
                    value = eKeyUsageOID.getID();
                }
                sb.append("<r:KeyUsage>").append(XmlEscapers.xmlAttributeEscaper().escape(value))
                        .append("</r:KeyUsage>");
            }

            sb.append("</r:KeyUsages>");
        }
    }

    private void appendCPS(final StringBuffer sb) {
        final X509Certificate cert = getCertificate();
        final String[] cpsURIs = CertificateUtil.getCPSURIs(cert);
        final String[] cpsTexts = CertificateUtil.getCPSTexts(cert);
        // The CPS element appears when either list has entries, and URIs and Texts each appear
        // only when their own list is non-empty.
        if (MiscUtil.isNotEmpty(cpsURIs) || MiscUtil.isNotEmpty(cpsTexts)) {
            sb.append("<r:CPS>");
            if (MiscUtil.isNotEmpty(cpsURIs)) {
                sb.append("<r:URIs>");
                for (String cpsURI : cpsURIs) {
                    sb.append("<r:URI>").append(XmlEscapers.xmlAttributeEscaper().escape(cpsURI)).append("</r:URI>");
                }
                sb.append("</r:URIs>");
            }
            if (MiscUtil.isNotEmpty(cpsTexts)) {
                sb.append("<r:Texts>");
                for (String cpsText : cpsTexts) {
                    sb.append("<r:Text>").append(XmlEscapers.xmlAttributeEscaper().escape(cpsText))
                            .append("</r:Text>");
                }
                sb.append("</r:Texts>");
            }
            sb.append("</r:CPS>");
        }
    }

    private void appendValidity(final StringBuffer sb, final Locale locale) {
        // Only runs when a verification date is known, because validity is checked at that date
        // and not at the current time.
        if (getVerificationDate() != null) {
            final X509Certificate cert = getCertificate();
            sb.append("<r:Validity>");
            sb.append("<r:NotBefore>").append(DateTimeUtil.formatUTCDateTimeString(cert.getNotBefore()))
                    .append("</r:NotBefore>");
            sb.append("<r:NotAfter>").append(DateTimeUtil.formatUTCDateTimeString(cert.getNotAfter()))
                    .append("</r:NotAfter>");

            String text;
            int code;
            try {
                // Code 0 means the certificate was valid at the verification date, 1 that it had
                // expired, and 2 that it was not yet valid. For example, a certificate whose
                // notAfter lies before the verification date throws CertificateExpiredException
                // and gives code 1.
                cert.checkValidity(getVerificationDate());
                text = getResource(locale, "verification.result.label.certificate.validity.valid");
                code = 0;
            } catch (CertificateExpiredException e) {
                text = getResource(locale, "verification.result.label.certificate.validity.expired");
                code = 1;
            } catch (CertificateNotYetValidException e) {
                text = getResource(locale, "verification.result.label.certificate.validity.expired");
                code = 2;
            }
            // With a label the code attribute and the escaped text are written; with an empty
            // label a self-closing element is written.
            sb.append("<r:ValidityCheck code=\"");
            if (MiscUtil.isNotEmpty(text)) {
                sb.append(code).append("\">").append(XmlEscapers.xmlAttributeEscaper().escape(text))
                        .append("</r:ValidityCheck>");
            } else {
                sb.append(code).append("\"/>");
            }
            sb.append("</r:Validity>");
        }
    }

    private void appendCertificate(final StringBuffer sb, final Locale locale) {
        sb.append("<r:Certificate>");
        // Dec and Hex are written only when a serial number is known; the Hex value comes from the
        // BigInteger's two's-complement bytes.
        if (getSerial() != null) {
            sb.append("<r:SerialNumber>");
            sb.append("<r:Dec>").append(getSerial()).append("</r:Dec>");
            sb.append("<r:Hex>").append(ToStringUtil.toString(getSerial().toByteArray(), ":", true)).append("</r:Hex>");
            sb.append("</r:SerialNumber>");
        }

        // qualified certificate label:
        if (isQualifiedCertificate()) {
            sb.append("<r:QualifiedCertificate/>");
        }

        if (qualifiedSource_ != null) {
            sb.append("<r:QualifiedSource>" + qualifiedSource_.toLowerCase() + "</r:QualifiedSource>");
        }

        if (secureSignatureCreationDevice != null) {
            sb.append("<r:SecureSignatureCreationDevice>" + secureSignatureCreationDevice.toLowerCase()
                    + "</r:SecureSignatureCreationDevice>");
        }


        // Official signature certificate label:
        sb.append("<r:OfficialSignatureCertificateStatus>");
        // Written as the enum constant's name; the status must not be null, so a null passed to
        // setOfficialSignatureStatus would make this throw.
        sb.append(officialSignatureStatus.name());
        sb.append("</r:OfficialSignatureCertificateStatus>");

        // A public authority with a code gets a PublicAuthority element holding Code; without a
        // code an empty PublicAuthority element is written.
        if (isPublicAuthority()) {
            if (MiscUtil.isNotEmpty(getPublicAuthorityCode())) {
                sb.append("<r:PublicAuthority>");
                sb.append("<r:Code>");
                sb.append(XmlEscapers.xmlAttributeEscaper().escape(getPublicAuthorityCode()));
                sb.append("</r:Code>");
                sb.append("</r:PublicAuthority>");
            } else {
                sb.append("<r:PublicAuthority/>");
            }
        }

        // certificate annotation label if set
        if (MiscUtil.isNotEmpty(certificateAnnotation)) {
            sb.append("<r:Annotation>");
            final String value = VerificationUtil.replace(certificateAnnotation, locale);
            sb.append(XmlEscapers.xmlAttributeEscaper().escape(value));
            sb.append("</r:Annotation>");
        }

        // These nested helpers read the certificate directly, so it must be non-null.
        // appendValidity also does nothing without a verification date.
        appendValidity(sb, locale);
        appendKeyUsage(sb, locale);
        appendCPS(sb);
        appendAttributes(sb, locale);
        sb.append("</r:Certificate>");
    }

    /**
     * Gibt zurück, ob das Zertifikat der Signatur einer öffentlichen Stelle gehört.
     *
     * @return wahr, wenn das Zertifikat einer öffentlichen Stelle gehört, ansonsten falsch.
     */
    public boolean isPublicAuthority() {
        return this.publicAuthority;
    }

    /**
     * Setzt, ob das Zertifikat einer öffentlichen Stelle gehört.
     *
     * @param publicAuthority
     *            wahr, wenn das Zertifikat einer öffentlichen Stelle gehört.
     */
    public void setPublicAuthority(boolean publicAuthority) {
        this.publicAuthority = publicAuthority;
    }

    /**
     * Gibt den Code der öffentlichen Stelle des Zertifikates zurück.
     *
     * @return der Code.
     */
    public String getPublicAuthorityCode() {
        return this.publicAuthorityCode;
    }

    /**
     * Setzt den Code der öffentlichen Stelle des Zertifikates.
     *
     * @param publicAuthorityCode
     *            der Code.
     */
    public void setPublicAuthorityCode(String publicAuthorityCode) {
        this.publicAuthorityCode = publicAuthorityCode;
    }

    /**
     * Never returns null: a missing key prints the exception, logs a warning and returns the key
     * itself. The only MissingResourceException that reaches callers comes from
     * ResourceBundle.getBundle when no bundle exists. getBundle also throws NullPointerException
     * for a null locale.
     */
    private String getResource(Locale locale, String key) {

        ResourceBundle resourceBundle;
        // Bundles are cached per locale, so the lookup through JConfigMapper runs only on the
        // first request for each locale.
        if (resourceBundleMap.containsKey(locale)) {
            resourceBundle = resourceBundleMap.get(locale);
        } else {
            resourceBundle = ResourceBundle.getBundle(JConfigMapper.getResourceBundleName(), locale);
            resourceBundleMap.put(locale, resourceBundle);
        }

        String text = null;
        try {
            text = resourceBundle.getString(key);
        } catch (MissingResourceException e) {
            e.printStackTrace();
        }

        if (text == null) {
            log.warn("Text for key " + key + " not found");
            return key;
        }

        return text;
    }

    private void appendChecks(final StringBuffer sb, final Locale locale) {
        // Child order is SigningTime, VerificationTime, SignatureCheck, ManifestCheck,
        // XMLDSIGManifestCheck and CertificateCheck; the time elements appear only when their date
        // is set.
        sb.append("<r:Checks>");

        if (getSignatureDate() != null) {
            sb.append("<r:SigningTime>")
                    .append(DateTimeUtil.formatUTCDateTimeString(getSignatureDate()))
                    .append("</r:SigningTime>");
        }

        if (getVerificationDate() != null) {
            sb.append("<r:VerificationTime>")
                    .append(DateTimeUtil.formatUTCDateTimeString(getVerificationDate()))
                    .append("</r:VerificationTime>");
        }

        String text = null;
        // SignatureCheck is written only for XML, CMS and PDF. An X509 result gets only the
        // certificate check.
        if (MiscUtil.in(typeOfVerification, VerificationType.XML, VerificationType.CMS, VerificationType.PDF)) {

            try {
                // The key is built from the type name in lower case and the code; for example,
                // type PDF with signature code 0 is looked up as
                // "verification.result.label.checks.pdf.signature.code0". With a null locale no
                // lookup happens and a self-closing element is written.
                final String typePrefix = getTypeOfVerification().name().toLowerCase();
                if (locale != null) {
                    text = getResource(locale, "verification.result.label.checks." + typePrefix + ".signature.code"
                            + getSignatureCheckCode());
                }

            } catch (MissingResourceException e) {
                log.error(e);
            }
            sb.append("<r:SignatureCheck code=\"").append(getSignatureCheckCode()).append("\"");
            if (MiscUtil.isNotEmpty(text)) {
                sb.append(">").append(text).append("</r:SignatureCheck>");
            } else {
                sb.append("/>");
            }
        }

        // The manifest checks belong to XML results only, and their keys carry no type prefix.
        if (typeOfVerification == VerificationType.XML) {
            text = null;
            try {
                text = getResource(locale,
                        "verification.result.label.checks.signaturemanifest.code" + getManifestCheckCode());
            } catch (MissingResourceException e) {
                log.error(e);
            }
            sb.append("<r:ManifestCheck code=\"").append(getManifestCheckCode()).append("\"");
            if (MiscUtil.isNotEmpty(text)) {
                sb.append(">").append(text).append("</r:ManifestCheck>");
            } else {
                sb.append("/>");
            }

            // -1 means the XMLDSig manifest was not checked, so the element is left out. Only the
            // MOA constructor copies a real value.
            if (getXmldsigManifestCheckCode() != -1) {
                text = null;
                try {
                    text = getResource(locale,
                            "verification.result.label.checks.xmldsigmanifest.code" + getXmldsigManifestCheckCode());
                } catch (MissingResourceException e) {
                    log.error(e);
                }
                sb.append("<r:XMLDSIGManifestCheck code=\"").append(getXmldsigManifestCheckCode()).append("\"");
                if (MiscUtil.isNotEmpty(text)) {
                    sb.append(">").append(text).append("</r:XMLDSIGManifestCheck>");
                } else {
                    sb.append("/>");
                }
            }
        }

        // Written for every type; for example, an X509 result with certificate code 0 is looked up
        // as "verification.result.label.checks.x509.certificate.code0".
        text = null;
        try {
            text = getResource(locale, "verification.result.label.checks."
                    + getTypeOfVerification().name().toLowerCase() + ".certificate.code" + getCertificateCheckCode());
        } catch (MissingResourceException e) {
            log.error(e);
        }
        sb.append("<r:CertificateCheck code=\"").append(getCertificateCheckCode()).append("\"");
        if (MiscUtil.isNotEmpty(text)) {
            sb.append(">").append(text).append("</r:CertificateCheck>");
        } else {
            sb.append("/>");
        }
        sb.append("</r:Checks>");
    }

    /**
     * Uses the request's locale; the request must not be null.
     */
    protected String toXMLString(HttpServletRequest request) {
        return this.toXMLString(request.getLocale());
    }

    /**
     * Returns a String representing the result of signature verification as XML Structure.
     *
     * @param locale
     *            the locale of the texts.
     * @return the XML String.
     */
    protected String toXMLString(final Locale locale) {
        // Build result
        final StringBuffer sb = new StringBuffer();

        // No xmlns declaration is written for the r: prefix in this fragment.
        sb.append("<r:SignatureInfo");
        sb.append(" verificationType=\"").append(typeOfVerification.name()).append("\"");
        sb.append(" signatureCoversWholeDocument=\"").append(signatureCoversWholeDocument).append("\"");

        // Both attributes need a non-empty value and a non-null locale; if one part is missing,
        // neither is written.
        if (!"".equals(this.signatureAlgorithm) && !"".equals(this.byteRangeCovered) && locale != null) {
            sb.append(" signaturealgorithm=\"").append(this.signatureAlgorithm).append("\"");
            sb.append(" signatureByteRange=\"").append(this.byteRangeCovered).append("\"");
        }

        sb.append(">");

        // The call order sets the order of the child elements. appendSigner and appendIssuer need
        // non-null names, and appendCertificate needs a certificate.
        appendChecks(sb, locale);
        appendSigner(sb);
        appendIssuer(sb);
        appendCertificate(sb, locale);
        appendSignatureType(sb, locale);
        appendSignatureAnnotations(sb, locale);
        appendSignedFiles(sb, locale);
        appendTSLInformation(sb, locale);

        sb.append("</r:SignatureInfo>");

        return sb.toString();
    }

    private void appendTSLInformation(StringBuffer sb, Locale locale) {
        // The TrustedService element is always written; with every field null it stays empty. The
        // values are appended as they are.
        sb.append("<r:TrustedService>");

        if (tslIssuerCountryCode != null) {
            sb.append("<r:TSLIssuerCountryCode>");
            sb.append(tslIssuerCountryCode);
            sb.append("</r:TSLIssuerCountryCode>");
        }

        if (serviceTypeStatus != null) {
            sb.append("<r:ServiceTypeStatus>");
            sb.append(serviceTypeStatus);
            sb.append("</r:ServiceTypeStatus>");
        }

        if (serviceTypeIdentifier != null) {
            sb.append("<r:ServiceTypeIdentifier>");
            sb.append(serviceTypeIdentifier);
            sb.append("</r:ServiceTypeIdentifier>");
        }

        if (qualifiers != null && qualifiers.size() > 0) {
            sb.append("<r:Qualifiers>");
            for (String qualifier : qualifiers) {
                sb.append("<r:Qualifier>");
                sb.append(qualifier);
                sb.append("</r:Qualifier>");
            }
            sb.append("</r:Qualifiers>");
        }

        if (additionalServiceInformation != null && additionalServiceInformation.size() > 0) {
            sb.append("<r:AdditionalServiceInformations>");
            for (String information : additionalServiceInformation) {
                sb.append("<r:AdditionalServiceInformation>");
                sb.append(information);
                sb.append("</r:AdditionalServiceInformation>");
            }
            sb.append("</r:AdditionalServiceInformations>");
        }
        sb.append("</r:TrustedService>");
    }

    /**
     * @return the type of verification
     */
    public VerificationType getTypeOfVerification() {
        // The type decides which label keys are used, which check elements appendChecks writes,
        // and which codes toString lists.
        return typeOfVerification;
    }

    /**
     * @param typeOfVerification
     *            the type of verification
     */
    public void setTypeOfVerification(VerificationType typeOfVerification) {
        this.typeOfVerification = typeOfVerification;
    }

    @Override
    public String toString() {
        // Null fields are shown as "n/a", and the certificate is shown only as its encoded length
        // in bytes, e.g. "<1234 bytes>".
        final ToStringBuilder tos = new ToStringBuilder(this);
        tos.append("signatureCoversWholeDocument", this.signatureCoversWholeDocument);
        tos.append("subjectName", (this.subjectName != null) ? TextUtil.q(this.subjectName) : "n/a");
        tos.append("serial", (this.serial != null) ? TextUtil.q(this.serial) : "n/a");
        tos.append("issuerName", (this.issuerName != null) ? TextUtil.q(this.issuerName) : "n/a");
        tos.append("verificationDate", (this.verificationDate != null)
                ? DateTimeUtil.formatXMLDateTimeString(this.verificationDate) : "n/a");
        tos.append("signatureDate", (this.signatureDate != null) ? DateTimeUtil.formatXMLDateTimeString(this.signatureDate) : "n/a");
        tos.append("certificate", (this.certificate != null) ? "<" + this.certificate.toByteArray().length + " bytes>" : "n/a");
        tos.append("officialSignatureStatus", this.officialSignatureStatus);
        tos.append("qualifiedCertificate", this.qualifiedCertificate);
        if (MiscUtil.isNotEmpty(certificateAnnotation)) {
            tos.append("certificateAnnotation", TextUtil.q(this.certificateAnnotation));
        }
        tos.append("publicAuthority", this.publicAuthority);
        if (MiscUtil.isNotEmpty(publicAuthorityCode)) {
            tos.append("publicAuthorityCode", TextUtil.q(this.publicAuthorityCode));
        }
        if (signatureAnnotations != null) {
            tos.append("signatureAnnotations", ToStringUtil.toString(signatureAnnotations));
        }
        tos.append("typeOfVerication", this.typeOfVerification);

        // XML lists all four codes and the signed data; CMS lists two codes and the signed data;
        // X509 lists only the certificate code. Any other type, such as PDF, lists no codes.
        if (typeOfVerification.equals(VerificationType.XML)) {
            tos.append("signatureCheckCode", this.signatureCheckCode);
            tos.append("certificateCheckCode", this.certificateCheckCode);
            tos.append("manifestCheckCode", this.manifestCheckCode);
            tos.append("xmldsigManifestCheckCode", this.xmldsigManifestCheckCode);

            if (this.signedDataArray != null) {
                tos.append("signed Data", Arrays.toString(this.signedDataArray.toArray()));
            }
        } else if (typeOfVerification.equals(VerificationType.CMS)) {
            tos.append("signatureCheckCode", this.signatureCheckCode);
            tos.append("certificateCheckCode", this.certificateCheckCode);

            if (this.signedDataArray != null) {
                tos.append("signed Data", Arrays.toString(this.signedDataArray.toArray()));
            }
        } else if (typeOfVerification.equals(VerificationType.X509)) {
            tos.append("certificateCheckCode", this.certificateCheckCode);
        }

        if (certificate != null) {
            // Adds the set of non-critical extension OIDs from the certificate, only when a
            // certificate is present.
            tos.append("nonCriticalExtensionsOIDs", this.certificate.getNonCriticalExtensionOIDs());
        }

        tos.append("index", this.index);
        tos.append("signatureType", (this.signatureType != null) ? TextUtil.q(this.signatureType) : "n/a");

        return tos.toString();
    }

    @Override
    public int compareTo(final SignatureVerificationResult other) {
        // Sorts by signing date, earliest first. A result without a date sorts before one that has
        // a date; for example, a null date compared with any dated result gives -1.
        if ((this.signatureDate != null) && (other.signatureDate != null))
            return this.signatureDate.compareTo(other.signatureDate);
        else if (this.signatureDate == null)
            return -1;
        else
            return 1;
    }

    /**
     * Tells something about whether the whole document is signed or not.
     */
    public boolean isSignatureCoversWholeDocument() {
        return signatureCoversWholeDocument;
    }

    public void setSignatureCoversWholeDocument(boolean signatureCoversWholeDocument) {
        this.signatureCoversWholeDocument = signatureCoversWholeDocument;
    }

    public List<String> getSignedFiles() {
        return signedFiles;
    }

    /**
     * Stores the given list as it is; appendSignedFiles later writes it.
     */
    public void setSignedFiles(List<String> signedFiles) {
        this.signedFiles = signedFiles;
    }


    // trustedService TSL

    public String getTslIssuerCountryCode() {
        return tslIssuerCountryCode;
    }

    public String getServiceTypeStatus() {
        return serviceTypeStatus;
    }

    public String getServiceTypeIdentifier() {
        return serviceTypeIdentifier;
    }

    public String getQualifiedSource() {
        return qualifiedSource_;
    }

    public List<String> getQualifiers() {
        return qualifiers;
    }

    public List<String> getAdditionalServiceInformation() {
        return additionalServiceInformation;
    }

    /**
     * 
     * @return signature algorithm, eg. SHA256WithRSAEncryption
     */
    public String getSignatureAlgorithm() {
        // Empty by default; it is written to the XML only together with a non-empty byte range.
        return this.signatureAlgorithm;
    }

    /**
     * 
     * @param signatureAlgorithm
     *            : for eg. SHA256WithRSAEncryption
     */
    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    /**
     * 
     * @return byteRange, for eg:
     *         <r:SignedByteRange>
     *         <r:ByteOffset>0</r:ByteOffset>
     *         <r:Length>31031</r:Length>
     *         <r:ByteOffset>173590</r:ByteOffset>
     *         <r:Length>3026</r:Length>
     *         </r:SignedByteRange>
     */
    public String getByteRangeCovered() {
        return this.byteRangeCovered;
    }

    /**
     * 
     * @param byteRangeCovered
     *            : for eg: <r:SignedByteRange>
     *            <r:ByteOffset>0</r:ByteOffset>
     *            <r:Length>31031</r:Length>
     *            <r:ByteOffset>173590</r:ByteOffset>
     *            <r:Length>3026</r:Length>
     *            </r:SignedByteRange>
     */
    public void setByteRangeCovered(String byteRangeCovered) {
        // Stored as given. toXMLString writes it only when it and the signature algorithm are both
        // non-empty and a locale is passed.
        this.byteRangeCovered = byteRangeCovered;
    }
}
