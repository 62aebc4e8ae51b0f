/*
 * Holds the verification web service's English and German message catalogue as enum constants, and
 * looks up texts in resource bundles. Each MESSAGES constant starts with built-in texts and an
 * optional numeric code. loadMessages overwrites those texts with entries from the German and
 * English bundles named by JConfigMapper, deriving each bundle key from the constant's name unless
 * the constant carries an explicit key. getMessage picks the text by language, defaulting to the
 * language read once from Configuration when the class initializes. substituteExceptionKey and
 * getErrorInfo turn a dotted key back into a constant, and getResource performs cached direct
 * lookups that return the key itself when no text exists.
 */
package at.asit.verifysignaturetool.webservice.utils;

import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.config.JConfigMapper;
import at.iaik.commons.util.MiscUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Class used to store constants and perform  message resource table lookups.
 * Lookup values are read from the message resource files. 
 */
public class Constants {
  /**
   * getResource, loadMessages and getErrorInfo write their warnings and errors for missing keys
   * and failed constant lookups to this logger.
   */
  private static final Logger log = Logger.getLogger(Constants.class);
  /**
   * enum for supported language.
   */
  public enum LANGUAGE {
    /**
     * German language.
     */
    DE,
    /**
     * English language.
     */
    EN
  }

  /**
   * Enum for standard messages and error messages. Stores the actual text and the error code (when
   * applies).
   */
  public enum MESSAGES {

    /* Fehler Request 19xx */
    EXCEPTION_REQUEST_TITLE("Request Error", "Anfrage Fehler"),
    /**
     * Request errors use codes in the 1900 range, and 1900 to 1906 each appear once in this group.
     * The title constant above passes no code, so the two-argument constructor gives it -1.
     */
    EXCEPTION_REQUEST_NODOCUMENT_DETAIL("Verification request includes no Document.",
        "Verifizierungsanfrage enthält kein Dokument", 1901),
    /**
     * No explicit key is given here, so loadMessages reads this text under
     * EXCEPTION.REQUEST.TRUSTPROFILE, the constant name with every underscore replaced by a dot.
     */
    EXCEPTION_REQUEST_TRUSTPROFILE("TrustProfiles are currently not supported. "
        + "Resend the request without a 'TrustProfileID' element.", "TrustProfile werden noch nicht"
            + " unterstützt. Schicken Sie die Anfrage nocheinmal ohne dem 'TrustProfileID' Element",
        1903),
    EXCEPTION_REQUEST_NOMETHODE("The requested method is not implemented.",
        "Die angeforderte Methode ist nicht implementiert", 1900),

    /**
     * Codes do not follow declaration order: 1902 appears after 1900 and 1903. Callers should read
     * getErrorCode rather than rely on a constant's position or ordinal.
     */
    EXCEPTION_REQUEST_BASE64("Base64 encoding errors", "Base64 Encoding Fehler", 1902),
    EXCEPTION_REQUEST_LANGUAGE("The requested language is not supported",
        "Die angeforderte Sprache wird nicht unterstützt", 1904),
    /**
     * The derived bundle key keeps the constant's mixed case, here EXCEPTION.REQUEST.PDFReport.
     * ResourceBundle keys are case-sensitive, so the resource files must spell it exactly that
     * way.
     */
    EXCEPTION_REQUEST_PDFReport("PDF reports are not supported. resend the request "
        + "with RequestPDFReport=false",
        "PDF-Prüfberichte werden nicht unterstützt. Schicken Sie die Anfrage noch einmal "
        + "mit RequestPDFReport=false",
        1905),
    /**
     * Its bundle key is EXCEPTION.REQUEST.VERSION. Until loadMessages replaces them, the two
     * literals below are the texts getMessage returns.
     */
    EXCEPTION_REQUEST_VERSION("The requested version is not supported. Resend the request "
        + "with version=1 or version=2",
        "Die angeforderte Version wird nicht unterstützt. Schicken Sie die Anfrage noch einmal "
        + "mit version=1 oder version=2",
        1906),

    /* Fehler Operation */
    EXCEPTION_OPERATION_TITLE("General Error", "Allgemeiner Fehler"),
    /**
     * Response signing reports 3900, while the generation and internal-error constants below both
     * report 4999. That shared code alone cannot tell those two apart; the constant itself can.
     */
    EXCEPTION_OPERATION_SIGN_RESPONSE("An error occure during response signing operation.",
        "Es ist ein Fehler beim signieren der Rückmeldung aufgetreten", 3900),

    EXCEPTION_OPERATION_GENERATE_RESPONSE("An error occure during response generation.",
        "Es ist ein Fehler beim Erstellen der Rückmeldung aufgetreten", 4999),

    /**
     * Shares code 4999 with the constant above but has its own bundle key,
     * EXCEPTION.OPERATION.INTERNAL.ERROR, so its text can be worded separately.
     */
    EXCEPTION_OPERATION_INTERNAL_ERROR("An internal error occurred.",
        "Es ist ein interner Fehler aufgetreten", 4999),

    /* Fehler outofmemory 49xx */
    errors_exceptions_outofmemory_text("This document is too large to be processed.",
        "Das Dokument ist zu groß um verarbeitet werden zu können", 4900),

    /* Fehler bei Verification */
    EXCEPTION_VERIFICATION_TITLE("Verification Error", "Verifizierungs Fehler"),

    /* Fehler bei Verification 21xx-22xx */
    messages_form_filenotsigned("Unable to find any signatures.",
        "Es konnten keine prüfbaren Signaturen gefunden werden.", 2100),
    /**
     * Follows the 2100 of the constant above with 2101. Its key,
     * messages.form.filenotsigned.note.pdfascorrected, is derived by turning each underscore into
     * a dot.
     */
    messages_form_filenotsigned_note_pdfascorrected("Existing PDF-AS signatures might have "
        + "been removed by a third party tool. Please update the software you used for signing "
        + "this document or - if you got this document attached to an email - use the \"Save as\" "
        + "function of your email client to store it on your harddisk without opening it with "
        + "third party tools and retry the verification.",
        "Es ist möglich, dass vorhandene PDF-AS Signaturen durch die Software "
        + "eines Drittherstellers entfernt wurden. Bitte aktualisieren Sie die Software, die "
        + "Sie ggf. zum Signieren verwendet haben. Sollten Sie das gegenständliche Dokument "
        + "selbst via E-Mail erhalten haben, speichern Sie es bitte direkt aus dem Mailprogramm "
        + "heraus auf Ihrer Festplatte ab, ohne es dabei zu öffnen und wiederholen Sie die "
        + "Prüfung.",
        2101),
    /**
     * Code 2102. Its derived key is messages.form.filetypenotsupported, and a non-empty bundle
     * entry there replaces the built-in text.
     */
    messages_form_filetypenotsupported("This type of document is not supported.",
        "Dieser Dateityp wird nicht unterstützt.", 2102),
    /**
     * The English default is joined from three literals at compile time. A bundle entry under
     * messages.form.verifiernotconfigured replaces it once loadMessages has run.
     */
    messages_form_verifiernotconfigured("There is no appropriate verification procedure"
        + " available for document" + " format.",
        "Für dieses Dokumentenformat ist derzeit kein Prüf-Verfahren verfügbar.", 2103),

    /**
     * Starts the 22xx block. 2200 is used only here, whereas the three modified-after-signature
     * constants that follow all report 2201.
     */
    messages_protecteddocument_text("This document could not be processed "
        + "since it is protected (i.e. encrypted).",
        "Das Dokument konnte nicht verarbeitet werden, da es geschützt (ggf. "
        + "verschlüsselt) ist.",
        2200),
    /**
     * The pdfas, adobe and pdf variants share code 2201 but have separate derived keys, such as
     * errors.exceptions.modifiedaftersignature.pdfas.text, so each can receive its own bundle
     * wording.
     */
    errors_exceptions_modifiedaftersignature_pdfas_text("This pdf document has been "
        + "modified after application of the last signature. Possibly this document contains "
        + "multiple signatures of which some did not match the predefined signature profiles.",
        "Das PDF Dokument wurde nach Anbringen der letzten Signatur verändert. Möglicherweise "
        + "enthält es aber auch mehrere Signaturen von denen nicht alle über die vorgegebenen"
        + " Signaturprofile erkannt wurden.",
        2201),
    /**
     * The adobe and pdf variants start with identical built-in texts; only their keys differ,
     * ending in adobe.text and pdf.text.
     */
    errors_exceptions_modifiedaftersignature_adobe_text("This pdf document has been modified "
        + "after application of the last signature.",
        "Das PDF Dokument wurde nach Anbringen der letzten Signatur verändert.", 2201),
    errors_exceptions_modifiedaftersignature_pdf_text("This pdf document has been modified "
        + "after application of the last signature.",
        "Das PDF Dokument wurde nach Anbringen der letzten Signatur verändert.",
        2201),
    /**
     * Code 2202, key errors.exceptions.pdfcontainsnonbinsigs.text.
     */
    errors_exceptions_pdfcontainsnonbinsigs_text("Signature verification has been configured to "
        + "check only binary signatures but this document contains non-binary signatures.",
        "Die Signaturprüfung wurde so konfiguriert, dass ausschließlich binäre Signaturen geprüft"
        + " werden. Das Dokument enthält jedoch nicht-binäre Signaturen.",
        2202),

    /**
     * Code 2203. The derived key ends in detachedsignaturenotsupported.text, which differs from
     * the later constant with code 2209.
     */
    errors_exceptions_detachedsignaturenotsupported_text("This type of PDF-Signature is not "
        + "being supported yet.", "Dieser PDF-Signaturtyp wird noch nicht unterstützt.", 2203),

    /**
     * Codes 2204 to 2208 run in declaration order across this and the next four constants.
     */
    messages_pdfas_unabletoprocessdocument_text("This document cannot be processed. It might "
        + "contains compressed parts.", "Das vorliegende Dokument kann nicht verarbeitet werden."
        + " Möglicherweise enthält es komprimierte Teile.", 2204),

    messages_adobecms_oldatrustsignature_text("This signature was created with an old version "
        + "of \"a.sign VPDFSign\" which is not supported. Please use the A-Trust online "
        + "verification service https://www.a-trust.at/pdfverify for verification of "
        + "these signatures.", "Das vorliegende Dokument wurde mit einer Version von \"a.sign "
        + "VPDFSign\" signiert, die nicht unterstützt wird. Bitte verwenden Sie das A-Trust "
        + "Online-Verifications-Service https://www.a-trust.at/pdfverify", 2205),
    /**
     * Code 2206, key messages.adobecms.unabletoprocesserror.text.
     */
    messages_adobecms_unabletoprocesserror_text("There was an error when verifying the "
        + "signature. Probably this signature was created using a 3rd party tool which is "
        + "not supported and/or this signature is not compliant.",
        "Es trat ein Fehler beim Prüfen der Signatur des vorliegenden Dokuments auf. "
        + "Möglicherweise handelt es sich um eine Signatur eines Drittherstellers, die nicht"
        + " unterstützt wird und/oder "
        + "die Signatur ist nicht spezifikationskonform.",
        2206),
    /**
     * The German default joins two sentences without a space between the literals. A bundle entry
     * under messages.adobecms.unabletoprocessnotsupported.text replaces it.
     */
    messages_adobecms_unabletoprocessnotsupported_text("The signature could not be verified "
        + "since this type of signature is not supported. Probably this signature was created "
        + "using a 3rd party tool. In that case please use that software for verification "
        + "purposes.", "Die Signatur des vorliegenden Dokuments konnte nicht geprüft werden,"
        + " da diese nicht unterstützt wird."
        + "Möglicherweise handelt es sich um eine Signatur eines Drittherstellers. In diesem Fall "
        + "verwenden Sie bitte die Software des Drittherstellers für die Prüfung.", 2207),

    /**
     * Code 2208, key messages.srbnotsupported.text.
     */
    messages_srbnotsupported_text("The verification of this version of criminal record "
        + "certificates is currently not supported. Please use the verification "
        + "service mentioned in the signature block of your document.",
        "Die Prüfung dieser Version der Strafregisterbescheinigung wird derzeit "
        + "nicht unterstützt."
        + "Bitte verwenden Sie den Prüfdienst, der im Signaturblock Ihres Dokuments genannt wird.",
        2208),

    /**
     * Mixed case reaches the bundle key unchanged:
     * errors.exceptions.detachedSignatureofthistypenotsupported. This constant reports 2209.
     */
    errors_exceptions_detachedSignatureofthistypenotsupported("Detached signatures of this type "
        + "are not supported",
        "Für diesen Dateityp werden keine separaten Signaturen unterstützt", 2209),
    /* Fehler bei Verification (No Info) */
    verification_result_label_NO_INFO("No info", "Keine Information"),

    /* Standard Texte Verification CMS, X509, XML, PDF */
    verification_result_label_checks_cms_certificate_code0("There is a certificate chain "
        + "up to a trusted root certificate. Each certificate of this chain was valid at the "
        + "given time.", "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem"
        + " vertrauenswürdigen Wurzelzertifikat konnte konstruiert werden. Jedes Zertifikat "
        + "dieser Kette ist zum in der Anfrage angegebenen Prüfzeitpunkt gültig."),
    /**
     * The certificate check texts for CMS, X509, XML and PDF each run from code0 to code5 plus
     * code99, and none passes a code. getErrorCode therefore returns -1 for all of them, and the
     * number in the name is not an error code.
     */
    verification_result_label_checks_cms_certificate_code1("Unable to build a valid "
        + "certificate chain up to a trusted root certificate.", "Es konnte keine formal korrekte"
        + " Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat"
        + " konstruiert werden."),
    /**
     * The derived key is verification.result.label.checks.cms.certificate.code2. The caller
     * chooses which constant fits a check result; these entries only hold texts.
     */
    verification_result_label_checks_cms_certificate_code2("There is a certificate chain up to a "
        + "trusted root certificate. At least for one of the certificates in the chain the "
        + "validity period does not match the given time of signature.", "Eine formal korrekte "
        + "Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat "
        + "konnte konstruiert werden. Für zumindest ein Zertifikat dieser Kette fällt der "
        + "Prüfzeitpunkt nicht in das Gültigkeitsintervall."),
    verification_result_label_checks_cms_certificate_code3("There is a certificate chain up to a "
        + "trusted root certificate. The validity periods of the certificates are valid but the "
        + "revocation status of at least one certificate could not be determined.", "Eine formal "
        + "korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen "
        + "Wurzelzertifikat konnte konstruiert werden. Für alle Zertifikate dieser Kette fällt "
        + "der Prüfzeitpunkt in das jeweilige Gültigkeitsintervall. Für zumindest "
        + "ein Zertifikat konnte der Widerrufsstatus nicht festgestellt werden."),
    verification_result_label_checks_cms_certificate_code4("There is a certificate chain up to a "
        + "trusted root certificate. The validity periods of the certificates are valid according"
        + " to the specified validation model. At least one certificate has been revoked at the "
        + "time it should have been valid.", "Eine formal korrekte Zertifikatskette vom "
        + "Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat konnte "
        + "konstruiert werden. Für alle Zertifikate dieser Kette fällt der Prüfzeitpunkt in "
        + "das jeweilige Gültigkeitsintervall. Zumindest ein Zertifikat ist zum Prüfzeitpunkt "
        + "widerrufen."),
    verification_result_label_checks_cms_certificate_code5("There is a certificate chain up to a "
        + "trusted root certificate. The validity periods of the certificates are valid according"
        + " to the specified validation model. The revocation status of at least one certificate "
        + "was \"on-hold\".", "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu "
        + "einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert werden. Für alle "
        + "Zertifikate dieser Kette fällt der Prüfzeitpunkt in das jeweilige Gültigkeitsintervall."
        + " Kein Zertifikat dieser Kette ist zum Prüfzeitpunkt widerrufen. Zumindest ein "
        + "Zertifikat ist zum Prüfzeitpunkt gesperrt."),
    /**
     * code99 is the error outcome of the CMS certificate check. Like every two-argument constant,
     * it returns -1 from getErrorCode.
     */
    verification_result_label_checks_cms_certificate_code99("Unable to complete certificate "
        + "verification due to an error.", "Die Prüfung der Zertifikatsdaten konnte nicht "
        + "abgeschlossen werden, da bei der Prüfung ein Fehler aufgetreten ist."),

    /**
     * The CMS signature-value outcomes are code0 and code1, under keys
     * verification.result.label.checks.cms.signature.code0 and code1.
     */
    verification_result_label_checks_cms_signature_code0("The verification of the signature "
        + "value was successful.", "Die Überprüfung des Werts der Signatur konnte erfolgreich "
        + "durchgeführt werden."),
    verification_result_label_checks_cms_signature_code1("Error validating signature value.",
        "Bei der Überprüfung des Werts der Signatur ist ein Fehler aufgetreten."),

    /**
     * certonly and cms get derived keys from their names. The code1 and code_1 constants below
     * instead set explicit keys.
     */
    verification_result_label_checks_signaturemanifest_certonly("Manifest verification is not "
        + "relevant since only the certificate has been checked.", "Die Manifestprüfung ist nicht"
        + " relevant, da ausschließlich das Zertifikat geprüft wurde."),
    verification_result_label_checks_signaturemanifest_cms("This type of signature does not "
        + "support manifests.", "Dieser Signaturtyp unterstützt keine Manifeste."),
    /**
     * The explicit key ends in code-1, whereas the name alone would derive code1. loadMessages
     * therefore reads this constant's text from the code-1 entry, and the constant's error code is
     * -1 from its third argument.
     */
    verification_result_label_checks_signaturemanifest_code1("The hash values of the references"
        + " have not been calculated.", "Die Hash-Werte der Referenzen wurden nicht berechnet.",
        -1, "verification.result.label.checks.signaturemanifest.code-1"),
    verification_result_label_checks_signaturemanifest_code0("No manifest needed for that "
        + "signature.", "Für diese Signatur ist keine Signatur-Manifest-Prüfung notwendig."),
    /**
     * The name code_1 would derive a key ending in code.1, but the explicit key ends in code1.
     * Going the other way, substituteExceptionKey turns the key ending in code-1 into this
     * constant's name, not into code1's.
     */
    verification_result_label_checks_signaturemanifest_code_1("The signature does "
        + "not contain any references to the manifest needed.",
        "Die Signatur enthält keine Referenz auf das notwendige Manifest.", -1,
        "verification.result.label.checks.signaturemanifest.code1"),
    /**
     * No explicit key is given, so the bundle key is
     * verification.result.label.checks.signaturemanifest.code2.
     */
    verification_result_label_checks_signaturemanifest_code2("The signature manifest "
        + "is incomplete according to the Security Layer specification_ The hash values of the "
        + "references have not been verified.", "Die Signatur enthält zwar eine Referenz auf das "
        + "Manifest, dieses entspricht vom Umfang her "
        + "jedoch nicht den Anforderungen der Spezifikation."
        + " Die Hash-Werte der im Signatur-Manifest vorhandenen "
        + "Referenz-Elemente wurden nicht überprüft."),
    /**
     * Its key is derived as ...signaturemanifest.code3, continuing the two-argument pattern, so
     * the error code is -1.
     */
    verification_result_label_checks_signaturemanifest_code3("The signature manifest is "
        + "complete according to the Security Layer specification."
        + " The hash value of at least one reference is invalid.", " Die Signatur enthält eine "
        + "Referenz auf das Manifest. Das Manifest entspricht vom Umfang her den Anforderungen der"
        + " Spezifikation. Bei der Überprüfung des Hash-Werts zumindest einer Referenz des "
        + "Signatur-Manifests ist jedoch ein Fehler aufgetreten."),
    /**
     * code99 closes the signature-manifest group.
     */
    verification_result_label_checks_signaturemanifest_code99("Unable to complete signature "
        + "manifest verification due to an error.", "Die Prüfung des Signatur-Manifests wurde nicht"
        + " durchgeführt, da bei der Prüfung der Gültigkeit der Signatur ein Fehler aufgetreten ist."),

    /**
     * The X509 certificate texts mirror the CMS ones under keys starting
     * verification.result.label.checks.x509.certificate, so the resource files can word them
     * separately.
     */
    verification_result_label_checks_x509_certificate_code0("There is a certificate chain up to a "
        + "trusted root certificate. Each certificate of this chain was valid at the given time.",
        "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen "
        + "Wurzelzertifikat konnte konstruiert werden. Jedes Zertifikat dieser Kette ist zum in der"
        + " Anfrage angegebenen Prüfzeitpunkt gültig."),
    verification_result_label_checks_x509_certificate_code1("Unable to build a valid certificate "
        + "chain up to a trusted root certificate.", "Es konnte keine formal korrekte "
        + "Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat"
        + " konstruiert werden."),
    /**
     * The derived key is verification.result.label.checks.x509.certificate.code2. Its text
     * replaces this default once loadMessages finds a non-empty entry.
     */
    verification_result_label_checks_x509_certificate_code2("There is a certificate chain up to a "
        + "trusted root certificate_ At least for one of the certificates in the chain the validity"
        + " period does not match the given time.", "Eine formal korrekte Zertifikatskette vom "
        + "Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert "
        + "werden. Für zumindest ein Zertifikat dieser Kette fällt der Prüfzeitpunkt nicht in das "
        + "Gültigkeitsintervall."),
    verification_result_label_checks_x509_certificate_code3("There is a certificate chain up to a "
        + "trusted root certificate. The validity periods of the certificates are valid but the "
        + "revocation status of at least one certificate could not be determined.", "Eine formal "
        + "korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen "
        + "Wurzelzertifikat konnte konstruiert werden. Für alle Zertifikate dieser Kette fällt der"
        + " Prüfzeitpunkt in das jeweilige Gültigkeitsintervall. Für zumindest ein Zertifikat "
        + "konnte der Widerrufsstatus nicht festgestellt werden."),
    verification_result_label_checks_x509_certificate_code4("There is a certificate chain up to a "
        + "trusted root certificate. The validity periods of the certificates are valid according "
        + "to the specified validation model. At least one certificate has been revoked at the time"
        + " it should have been valid.", "Eine formal korrekte Zertifikatskette vom Signatorzertifikat"
        + " zu einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert werden. Für alle "
        + "Zertifikate dieser Kette fällt der Prüfzeitpunkt in das jeweilige Gültigkeitsintervall."
        + " Zumindest ein Zertifikat ist zum Prüfzeitpunkt widerrufen."),
    verification_result_label_checks_x509_certificate_code5("There is a certificate chain up to a"
        + " trusted root certificate. The validity periods of the certificates are valid according "
        + "to the specified validation model. The revocation status of at least one certificate "
        + "was \"on-hold\".", "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu "
        + "einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert werden. Für alle "
        + "Zertifikate dieser Kette fällt der Prüfzeitpunkt in das jeweilige Gültigkeitsintervall. "
        + "Kein Zertifikat dieser Kette ist zum Prüfzeitpunkt widerrufen. "
        + "Zumindest ein Zertifikat ist zum Prüfzeitpunkt gesperrt."),
    /**
     * Ends the X509 group. Like its CMS counterpart, this constant has no code and returns -1.
     */
    verification_result_label_checks_x509_certificate_code99("Unable to complete certificate "
        + "verification due to an error.", "Die Prüfung der Zertifikatsdaten konnte nicht "
        + "abgeschlossen werden, da bei der Prüfung ein Fehler aufgetreten ist."),

    /**
     * The XML certificate texts repeat the same seven outcomes under the prefix
     * verification.result.label.checks.xml.certificate.
     */
    verification_result_label_checks_xml_certificate_code0("There is a certificate chain up to a "
        + "trusted root certificate. Each certificate of this chain was valid at the given time.",
        "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen "
        + "Wurzelzertifikat konnte konstruiert werden. Jedes Zertifikat dieser Kette ist zum in der"
        + " Anfrage angegebenen Prüfzeitpunkt gültig."),
    verification_result_label_checks_xml_certificate_code1("Unable to build a valid certificate "
        + "chain up to a trusted root certificate.", "Es konnte keine formal korrekte "
        + "Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat"
        + " konstruiert werden."),
    verification_result_label_checks_xml_certificate_code2("There is a certificate chain up to a "
        + "trusted root certificate. At least for one of the certificates in the chain the validity"
        + " period does not match the given time of signature.", "Eine formal korrekte "
        + "Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat "
        + "konnte konstruiert werden. Für zumindest ein Zertifikat dieser Kette fällt der "
        + "Prüfzeitpunkt nicht in das Gültigkeitsintervall."),
    verification_result_label_checks_xml_certificate_code3("There is a certificate chain up to a "
        + "trusted root certificate. The validity periods of the certificates are valid but the "
        + "revocation status of at least one certificate could not be determined.", "Eine formal "
        + "korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen "
        + "Wurzelzertifikat konnte konstruiert werden. Für alle Zertifikate dieser Kette fällt der "
        + "Prüfzeitpunkt in das jeweilige Gültigkeitsintervall. Für zumindest ein Zertifikat konnte"
        + " der Widerrufsstatus nicht festgestellt werden."),
    verification_result_label_checks_xml_certificate_code4("There is a certificate chain up to a "
        + "trusted root certificate. The validity periods of the certificates are valid according "
        + "to the specified validation model. At least one certificate has been revoked at the time "
        + "it should have been valid.", "Eine formal korrekte Zertifikatskette vom Signatorzertifikat"
        + " zu einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert werden. Für alle Zertifikate"
        + " dieser Kette fällt der Prüfzeitpunkt in das jeweilige Gültigkeitsintervall."
        + " Zumindest ein Zertifikat ist zum Prüfzeitpunkt widerrufen."),
    verification_result_label_checks_xml_certificate_code5("There is a certificate chain "
        + "up to a trusted root certificate. The validity periods of the certificates are valid "
        + "according to the specified validation model. The revocation status of "
        + "at least one certificate was \"on-hold\".", "Eine formal korrekte Zertifikatskette vom"
        + " Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert "
        + "werden. Für alle Zertifikate dieser Kette fällt der Prüfzeitpunkt in das jeweilige"
        + " Gültigkeitsintervall. Kein Zertifikat dieser Kette ist zum Prüfzeitpunkt widerrufen."
        + " Zumindest ein Zertifikat ist zum Prüfzeitpunkt gesperrt."),
    verification_result_label_checks_xml_certificate_code99("Unable to complete certificate "
        + "verification due to an error.", "Die Prüfung der Zertifikatsdaten konnte nicht "
        + "abgeschlossen werden, da bei der Prüfung ein Fehler aufgetreten ist."),

    /**
     * The XML signature codes tell apart where checking stopped. code1 means a reference hash
     * failed and the signature value was left unchecked; code2 means all hashes passed but the
     * value failed.
     */
    verification_result_label_checks_xml_signature_code0("The verification of the signed info "
        + "was successful. This includes verification of all hash values of all references in the "
        + "signed info and verification of the signature value.",
        "Die Überprüfung der Hash-Werte und des Werts der Signatur konnte erfolgreich "
        + "durchgeführt werden."),
    verification_result_label_checks_xml_signature_code1("The hash value of at least one reference"
        + " is invalid. The signature value has not been verified.", "Bei der Überprüfung des Hash"
        + "-Werts zumindest einer Referenz der Signatur ist ein Fehler aufgetreten. Der Wert der "
        + "Signatur wurde nicht überprüft."),
    verification_result_label_checks_xml_signature_code2("The hash values of all references in the"
        + " signed info have been verified successfully, but the verification of the signature "
        + "value failed.", "Die Überprüfung der Hash-Werte konnte erfolgreich durchgeführt werden."
        + " Beim Überprüfen des Werts der Signatur ist jedoch ein Fehler aufgetreten."),

    /**
     * Carries no suffix and is used as a label. Its key,
     * verification.result.label.checks.xmldsigmanifest, is the prefix of the suffixed keys that
     * follow.
     */
    verification_result_label_checks_xmldsigmanifest("XMLDSIG manifest", "XMLDSIG-Manifest"),
    verification_result_label_checks_xmldsigmanifest_certonly("Manifest verification is not "
        + "relevant since only the certificate has been checked.", "Die Manifestprüfung ist nicht "
        + "relevant, da ausschließlich das Zertifikat geprüft wurde."),
    verification_result_label_checks_xmldsigmanifest_cms("This type of signature does not support "
        + "manifests.", "Dieser Signaturtyp unterstützt keine Manifeste."),
    /**
     * code0 and code1 report whether every reference hash of the XMLDSIG manifest verified.
     */
    verification_result_label_checks_xmldsigmanifest_code0("It was possible to verify the hash "
        + "value successfully for each reference of the XMLDSIG manifest.", "Für jede Referenz des "
        + "XMLDSIG-Manifests konnte der Hash-Wert erfolgreich überprüft werden."),
    verification_result_label_checks_xmldsigmanifest_code1("It was not possible to verify the "
        + "hash value successfully for at least one reference of the XMLDSIG manifest.", "Für "
        + "zumindest eine Referenz des XMLDSIG-Manifests konnte der Hash-Wert nicht erfolgreich "
        + "überprüft werden."),
    /**
     * code99 ends the XMLDSIG manifest group, with key
     * verification.result.label.checks.xmldsigmanifest.code99.
     */
    verification_result_label_checks_xmldsigmanifest_code99("No other signature manifests have "
        + "been checked, as an error has occurred while verifying the validity of the signature.",
        "Die Prüfung weiterer Manifeste wurde nicht durchgeführt, da bei der Prüfung der Gültigkeit"
        + " der Signatur ein Fehler aufgetreten ist."),

    /**
     * The PDF certificate texts again repeat the seven certificate outcomes, under the prefix
     * verification.result.label.checks.pdf.certificate.
     */
    verification_result_label_checks_pdf_certificate_code0("There is a certificate chain up to a "
        + "trusted root certificate. Each certificate of this chain was valid at the given time.",
        "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen "
        + "Wurzelzertifikat konnte konstruiert werden. Jedes Zertifikat dieser Kette ist zum in der"
        + " Anfrage angegebenen Prüfzeitpunkt gültig."),
    verification_result_label_checks_pdf_certificate_code1("Unable to build a valid certificate "
        + "chain up to a trusted root certificate.", "Es konnte keine formal korrekte "
        + "Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat "
        + "konstruiert werden."),
    verification_result_label_checks_pdf_certificate_code2("There is a certificate chain up to a "
        + "trusted root certificate. At least for one of the certificates in the chain the validity"
        + " period does not match the given time of signature.", "Eine formal korrekte "
        + "Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat "
        + "konnte konstruiert werden. Für zumindest ein Zertifikat dieser Kette fällt der "
        + "Prüfzeitpunkt nicht in das Gültigkeitsintervall."),
    verification_result_label_checks_pdf_certificate_code3("There is a certificate chain up to "
        + "a trusted root certificate. The validity periods of the certificates are valid but the "
        + "revocation status of at least one certificate could not be determined.", "Eine formal "
        + "korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauenswürdigen "
        + "Wurzelzertifikat konnte konstruiert werden. Für alle Zertifikate dieser Kette fällt der "
        + "Prüfzeitpunkt in das jeweilige Gültigkeitsintervall. Für zumindest ein Zertifikat konnte"
        + " der Widerrufsstatus nicht festgestellt werden."),
    verification_result_label_checks_pdf_certificate_code4("There is a certificate chain up "
        + "to a trusted root certificate. The validity periods of the certificates are valid according"
        + " to the specified validation model. At least one certificate has been revoked at "
        + "the time it should have been valid.", "Eine formal korrekte Zertifikatskette vom "
        + "Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert "
        + "werden. Für alle Zertifikate dieser Kette fällt der Prüfzeitpunkt in das jeweilige "
        + "Gültigkeitsintervall. Zumindest ein Zertifikat ist zum Prüfzeitpunkt widerrufen."),
    verification_result_label_checks_pdf_certificate_code5("There is a certificate chain up to a"
        + " trusted root certificate. The validity periods of the certificates are valid according"
        + " to the specified validation model. The revocation status of at "
        + "least one certificate was \"on-hold\".", "Eine formal korrekte Zertifikatskette vom "
        + "Signatorzertifikat zu einem vertrauenswürdigen Wurzelzertifikat konnte konstruiert "
        + "werden. Für alle Zertifikate dieser Kette fällt der Prüfzeitpunkt in das jeweilige "
        + "Gültigkeitsintervall. Kein Zertifikat dieser Kette ist zum Prüfzeitpunkt widerrufen. "
        + "Zumindest ein Zertifikat ist zum Prüfzeitpunkt gesperrt."),
    /**
     * Ends the PDF certificate group; getErrorCode gives -1.
     */
    verification_result_label_checks_pdf_certificate_code99("Unable to complete certificate "
        + "verification due to an error.", "Die Prüfung der Zertifikatsdaten konnte nicht "
        + "abgeschlossen werden, da bei der Prüfung ein Fehler aufgetreten ist."),

    /**
     * The PDF signature-value outcomes mirror the CMS pair, with keys ending pdf.signature.code0
     * and code1.
     */
    verification_result_label_checks_pdf_signature_code0("The verification of the signature "
        + "value was "
        + "successful.", "Die Überprüfung des Werts der Signatur konnte erfolgreich "
        + "durchgeführt werden."),
    verification_result_label_checks_pdf_signature_code1("Error validating signature value.",
        "Bei der Überprüfung des Werts der Signatur ist ein Fehler aufgetreten."),

    /**
     * Reports code 17, which lies outside the 19xx, 2xxx, 3900, 49xx and 88xx ranges used
     * elsewhere. Its key is verification.result.asic.same.file.twice.
     */
    verification_result_asic_same_file_twice("This ASIC Container houses two files " 
    		+ "with identical names.", "Dieser ASIC Kontainer enthält zwei Dateien mit identischem "
            + "Namen.", 17),

    /* Standard Texte Ergaenzungspruefung */

    /* eRech Regelwerk */
    filtermsg_erechnung_document_approved("The document is appropriate for Federal Administration.",
        "Das Dokument ist für die Bundesverwaltung geeignet.", 8800),
    /**
     * The 88xx codes run from 8800 on the constant above to 8819 at the end of the enum, and each
     * is used by exactly one constant.
     */
    filtermsg_erechnung_document_disapproved("The document is NOT appropriate for Federal "
        + "Administration.",
        "Das Dokument ist NICHT für die Bundesverwaltung geeignet.", 8801),
    /**
     * Needs an explicit key because the resource key holds a hyphen,
     * filtermsg.erechnung.issuer.not-allowed, which no constant name can contain.
     * substituteExceptionKey turns that key back into filtermsg_erechnung_issuer_not_allowed, so
     * getErrorInfo finds this constant.
     */
    filtermsg_erechnung_issuer_not_allowed("The certification service provider has "
        + "been found inappropriate for electronic billing at former evaluation.",
        "Der Zertifizierungsdiensteanbieter wurde bereits bei einer früheren "
        + "Prüfung als ungeeignet für die Verwendung für die Rechnungslegung begutachtet.",
        8802, "filtermsg.erechnung.issuer.not-allowed"),
    /**
     * Like the constant above, this one uses a hyphenated explicit key, and the key round-trips to
     * the constant name through substituteExceptionKey.
     */
    filtermsg_erechnung_issuer_not_configured("The certification service provider has not been "
        + "explicitly declared appropriate for electronic billing. Possibly there are some "
        + "certification policies that exclude that certification service provider from electronic "
        + "billing.", "Der Zertifizierungsdiensteanbieter ist "
        + "nicht explizit als für die Rechnungslegung geeignet gekennzeichnet. Aus diesem Grund "
        + "kann nicht ausgeschlossen werden, dass die Zertifizierungsstatements die Verwendung für "
        + "die Rechnungslegung ausschließen.",
        8803, "filtermsg.erechnung.issuer.not-configured"),
    /**
     * 8804 and 8805 cover the case of several signatures; 8806 and 8807 below cover a single
     * signature.
     */
    filtermsg_erechnung_multiple_signatures_approved("All signatures satisfy the verification "
        + "criteria subjected to the Federal Ministry of Finance.",
        "Alle Signaturen erfüllen die durch das BMF zu prüfenden Kriterien der Signatur.",
        8804),
    filtermsg_erechnung_multiple_signatures_disapproved("At least one of the signatures does not "
        + "satisfy the verification criteria subjected to the Federal Ministry of Finance.",
        "Zumindest eine der Signaturen erfüllt NICHT die durch das BMF zu prüfenden Kriterien der "
        + "Signatur.", 8805),
    filtermsg_erechnung_single_signature_approved("The signature satisfies the verification "
        + "criteria subjected to the Federal Ministry of Finance.", "Die Signatur erfüllt die "
        + "durch das BMF zu prüfenden Kriterien der Signatur.", 8806),
    filtermsg_erechnung_single_signature_disapproved("The signature does not satisfy the "
        + "verification criteria subjected to the Federal Ministry of Finance.", "Die Signatur "
        + "erfüllt NICHT die durch das BMF zu prüfenden Kriterien der Signatur.", 8807),

    /**
     * The official-signature constants need explicit keys because their resource keys contain
     * official-signature with a hyphen. For example, filtermsg.official-signature.applicable maps
     * back to this name.
     */
    filtermsg_official_signature_applicable("The certificate fulfills the technical requirements "
        + "for official signatures.", "Das Zertifikat erfüllt die technischen Voraussetzungen für "
        + "eine Amtssignatur.", 8808, "filtermsg.official-signature.applicable"),
    /**
     * The explicit key's dots and hyphen become underscores in substituteExceptionKey, giving
     * exactly this constant's name.
     */
    filtermsg_official_signature_notapplicable_becausenotmapped("The certificate of this signature"
        + " does NOT fulfill the technical requirements for official signatures because the issuer "
        + "is not known as issuer for official signatures.", "Das Zertifikat dieser Signatur "
        + "erfüllt NICHT die technischen Voraussetzungen für eine Amtssignatur, da der Aussteller "
        + "nicht in der Liste der bekannten Aussteller für Amtssignaturen geführt wird.",
        8809, "filtermsg.official-signature.notapplicable.becausenotmapped"),
    /**
     * Code 8810 combines the reasons of 8809 and 8811 into one message with its own key.
     */
    filtermsg_official_signature_notapplicable_becausenotmappedandnottrusted("The certificate of "
        + "this signature does NOT fulfill the technical requirements for official signatures "
        + "because the issuer is not known as issuer for official signatures and because "
        + "trustworthiness can't be guaranteed.", "Das Zertifikat dieser Signatur "
        + "erfüllt NICHT die technischen Voraussetzungen für eine Amtssignatur, da der Aussteller "
        + "nicht in der Liste der bekannten Aussteller für Amtssignaturen geführt wird und der "
        + "Vertrauensstatus nicht festgestellt werden konnte.",
        8810, "filtermsg.official-signature.notapplicable.becausenotmappedandnottrusted"),
    /**
     * Code 8811. The explicit key ends in becausenottrusted and follows the same hyphenated
     * prefix.
     */
    filtermsg_official_signature_notapplicable_becausenottrusted("The certificate of this "
        + "signature does NOT fulfill the technical requirements for official signatures because "
        + "trustworthiness can't be guaranteed.", "Das Zertifikat dieser Signatur erfüllt "
        + "NICHT die technischen Voraussetzungen für eine Amtssignatur, da der Vertrauensstatus "
        + "nicht festgestellt werden konnte.",
        8811, "filtermsg.official-signature.notapplicable.becausenottrusted"),

    /**
     * The incrementalupdates constant and the sigdoesnotcoverwholedoc constant below start with
     * the same built-in texts. Their codes 8812 and 8813 and their derived keys differ, so the
     * resource files can word them apart.
     */
    verification_result_label_signature_details_annotation_incrementalupdates("This signature"
        + "/seal does not cover the entire document. In the case of documents with multiple "
        + "signatures, every signature process extends the document. Also, desirable "
        + "modifications are possible (approval remarks). To exclude the risk of undesirable "
        + "modifications the data underlying this signature/seal should be inspected separately.",
        "Diese Signatur bzw. dieses Siegel umfasst nicht das "
        + "vollständige Dokument. Bei mehrfach signierten Dokumenten wird das Dokument bei jedem "
        + "Signaturvorgang erweitert und es kann auch erwünschte Änderungen geben (Genehmigungsver"
        + "merke). Um unerwünschte Veränderungen auszuschließen, sollten die Daten, die dieser "
        + "Signatur bzw. diesem Siegel tatsächlich zu Grunde liegen, gesondert betrachtet werden.",
        8812),

    /**
     * Its key is verification.result.label.signature.details.annotation.sigdoesnotcoverwholedoc.
     */
    verification_result_label_signature_details_annotation_sigdoesnotcoverwholedoc("This signature"
        + "/seal does not cover the entire document. In the case of documents with multiple "
        + "signatures, every signature process extends the document. Also, desirable "
        + "modifications are possible (approval remarks). To exclude the risk of undesirable "
        + "modifications the data underlying this signature/seal should be inspected separately.",
        "Diese Signatur bzw. dieses Siegel umfasst nicht das vollständige Dokument. "
        + "Bei mehrfach signierten Dokumenten wird das Dokument bei jedem Signaturvorgang "
        + "erweitert und es kann auch erwünschte Änderungen geben (Genehmigungsvermerke). "
        + "Um unerwünschte Veränderungen auszuschließen, sollten die Daten, die dieser Signatur "
        + "bzw. diesem Siegel tatsächlich zu Grunde liegen, gesondert betrachtet werden.",
        8813),

    /**
     * The certificate-quality labels 8814 to 8818 are short texts. Their keys keep any mixed case,
     * for example ...quality.qualified.src.TSL.
     */
    verification_result_label_certificate_quality_notqualified("non qualified certificate",
        "Gewöhnliches Zertifikat", 8814),

    verification_result_label_certificate_quality_qualified("qualified certificate",
        "Qualifiziertes Zertifikat", 8815),

    /**
     * Code 8816, key verification.result.label.secure.signature.creation.device.
     */
    verification_result_label_secure_signature_creation_device("secure signature-creation device",
        "sichere Signaturerstellungseinheit", 8816),

    verification_result_label_certificate_quality_qualified_src_TSL(
        "qualified certificate (source: TSL)",
        "Qualifiziertes Zertifikat  (Quelle: TSL)",
        8817),

    verification_result_label_certificate_quality_qualified_src_cert(
        "qualified certificate (source: certificate)",
        "Qualifiziertes Zertifikat  (Quelle: Zertifikat)",
        8818),

    /**
     * The last constant; the semicolon after it ends the constant list. The derived key keeps the
     * capitals of signingTimeDiscrepancy.
     */
    verification_result_label_signature_details_annotation_signingTimeDiscrepancy(
        "This signature/seal contains two creation times, one for document preparation "
        + "and one added by the signature device. The interval between these times is higher "
        + "than usual. The actual signing time should be determined separately.",
        "Diese Signatur bzw. dieses Siegel enthält zwei Erstellungszeitpunkte, einen der "
        + "Dokumentenvorbereitung und einen des Signaturgeräts. "
        + "Diese weichen voneinander um über übliche Verarbeitungszeiten hinausgehend ab, "
        + "der tatsächliche Erstellungszeitpunkt sollte gesondert ermittelt werden.",
        8819);

    /**
     * @param message_en English message content.
     * @param message_de German message content.
     */
    MESSAGES(String message_en, String message_de, int code) {
      // Constants built through this constructor leave key null, so loadMessages derives their
      // bundle key from the constant name.
      this.message_en = message_en;
      this.message_de = message_de;
      this.code = code;
    }

    /**
     * Used for titles, labels and check outcomes that have no error code; the -1 set below is what
     * getErrorCode returns for them.
     */
    MESSAGES(String message_en, String message_de) {
      this.message_en = message_en;
      this.message_de = message_de;
      this.code = -1; // ungueltiger ErrorCode
    }

    /**
     * @param message_en English message content.
     * @param message_de German message content.
     * @param key Alternative key.
     */
    MESSAGES(String message_en, String message_de, int code, String key) {
      // The only constructor that sets key; a key set here replaces the name-derived bundle key in
      // loadMessages.
      this.message_en = message_en;
      this.message_de = message_de;
      this.code = code;
      this.key = key;
    }

    /**
     * Not final because loadMessages replaces these defaults with bundle values. Enum constants
     * are single shared instances, so each replacement is seen by every later caller.
     */
    private String message_en;
    private String message_de;
    private final int code;
    /**
     * Null unless the four-argument constructor set it. The enclosing Constants class reads it
     * directly in loadMessages.
     */
    private String key;

    /**
     * @return numeric error code, -1 if none.
     */
    public int getErrorCode() {
      return code;
    }

    /**
     * @return String message for default language.
     */
    public String getMessage() {
      // Uses the class-level defaultLanguage fixed at initialization. A call before loadMessages
      // returns the built-in text.
      return getMessage(defaultLanguage);
    }

    /**
     * @param language Language.
     * @return String message for language.
     */
    public String getMessage(LANGUAGE language) {
      // Only DE selects German; every other value returns English. The language must not be null,
      // because equals is called on it.
      if (language.equals(LANGUAGE.DE)) {
        return message_de;
      }
      return message_en;
    }
  }

  /**
   * Read once when Constants initializes. A missing default.language setting is treated as "DE",
   * and a set value is matched case-insensitively by getLanguage, so "en" gives EN. The setting is
   * fetched twice, once for the null test and once for the value.
   */
  private static LANGUAGE defaultLanguage = getLanguage(
      Configuration.getWebServiceReportConfiguration("default.language") == null ? "DE"
          : Configuration.getWebServiceReportConfiguration("default.language"));

  /**
   * Caches one bundle per locale for getResource, so ResourceBundle.getBundle runs at most once
   * per language through that method.
   */
  private static HashMap<Locale, ResourceBundle> resourceBundleMap =
      new HashMap<Locale, ResourceBundle>();

  /**
   * @param language Language.
   * @param key Key.
   * @return Resource string for key.
   */
  public static String getResource(LANGUAGE language, String key) {
    // Only DE and EN are mapped, to Locale.GERMAN and Locale.ENGLISH; the caller must pass one of
    // them.
    Locale locale = null;
    if (language == LANGUAGE.DE) {
      locale = Locale.GERMAN;
    }
    if (language == LANGUAGE.EN) {
      locale = Locale.ENGLISH;
    }
    ResourceBundle bundle;
    // The first call for a locale loads the bundle and stores it, and later calls reuse the stored
    // instance.
    if (resourceBundleMap.containsKey(locale)) {
      bundle = resourceBundleMap.get(locale);
    } else {
      bundle = ResourceBundle.getBundle(JConfigMapper.getResourceBundleName(), locale);
      resourceBundleMap.put(locale, bundle);
    }
    // A missing key makes getString throw MissingResourceException. The catch prints the trace and
    // leaves value null, which triggers the fallback below.
    String value = null;
    try {
      value = bundle.getString(key);
    } catch (MissingResourceException e) {
      e.printStackTrace();
    }
    // A missing text yields the key itself after a warning. For example, getResource(EN,
    // "some.key") returns "some.key" when neither the English bundle nor its parents define it.
    if (value == null) {
      log.warn("Text for key " + key + " not found");
      return key;
    } else {
      return value;
    }
  }

  /**
   * Load messages.
   */
  public static void loadMessages() {
    // Loads both bundles fresh instead of using resourceBundleMap. If a locale-specific file is
    // absent, the usual ResourceBundle fallback to the default locale and the base bundle applies.
    ResourceBundle resourceBundle_de =
        ResourceBundle.getBundle(JConfigMapper.getResourceBundleName(), Locale.GERMAN);
    ResourceBundle resourceBundle_en =
        ResourceBundle.getBundle(JConfigMapper.getResourceBundleName(), Locale.ENGLISH);

    // Visits every constant once, so calling this again re-reads the bundles and overwrites the
    // texts again.
    for (MESSAGES m : MESSAGES.values()) {
      // Derives the key from the name, e.g. messages_form_filenotsigned becomes
      // messages.form.filenotsigned, and EXCEPTION_REQUEST_TITLE becomes EXCEPTION.REQUEST.TITLE.
      String key = m.toString().replace("_", ".");
      // An explicit key wins, e.g. filtermsg_erechnung_issuer_not_allowed reads
      // filtermsg.erechnung.issuer.not-allowed instead of the derived ...issuer.not.allowed.
      if (m.key != null) {
        key = m.key;
      }
      try {
        // Both lookups run before either assignment. A key missing from either bundle throws
        // before any text is replaced, and the constant keeps both built-in texts.
        String value_de = resourceBundle_de.getString(key);
        String value_en = resourceBundle_en.getString(key);
        // Each language is checked separately. When MiscUtil.isEmpty rejects the German value, the
        // built-in German stays, while a usable English value still replaces the English text.
        if (!MiscUtil.isEmpty(value_de)) {
          m.message_de = value_de;
        } else {
          log.error("ERROR key not found de:" + key + " " + m.toString());
        }
        if (!MiscUtil.isEmpty(value_en)) {
          m.message_en = value_en;
        } else {
          log.error("ERROR key not found en:" + key + " " + m.toString());
        }
      } catch (Exception e) {
        e.printStackTrace();
        log.error("ERROR key not found:" + key + " " + m.toString());
      }
    }
  }

  /**
   * @param label Label string.
   * @return Full error info.
   */
  public static MESSAGES getErrorInfo(String label) {
    try {
      // Finds the constant by its exact Java name through reflection, since enum constants are
      // static fields of MESSAGES; Field.get ignores its argument for a static field.
      // "messages_form_filenotsigned" returns that constant, but the dotted
      // "messages.form.filenotsigned" throws NoSuchFieldException, so dotted keys go through
      // substituteExceptionKey first.
      return (MESSAGES) MESSAGES.class.getDeclaredField(label).get(label);
    } catch (SecurityException e) {
      log.warn("An error occure during find a constant info text.", e);
    } catch (NoSuchFieldException e) {
      log.warn("An error occure during find a constant info text.", e);
    } catch (IllegalArgumentException e) {
      log.warn("An error occure during find a constant info text.", e);
    } catch (IllegalAccessException e) {
      log.warn("An error occure during find a constant info text.", e);
    }
    log.warn("WARN: no Constant Value found!!!!");
    // verification_result_label_NO_INFO was built without a code, so getErrorCode on this fallback
    // returns -1.
    return MESSAGES.verification_result_label_NO_INFO;
  }

  /**
   * Turns a dotted resource key into a constant name by replacing every dot and hyphen with an
   * underscore. For example, "filtermsg.official-signature.applicable" becomes
   * "filtermsg_official_signature_applicable", ready for getErrorInfo.
   */
  public static String substituteExceptionKey(String key) {
    return key.replace(".", "_").replace("-", "_");
  }

  /**
   * @param language Language.
   * @return Language to use.
   */
  public static LANGUAGE getLanguage(String language) {
    // Matches case-insensitively, so "en", "En" and "EN" all give EN, and "de" gives DE.
    if (language != null) {
      if (language.equalsIgnoreCase("EN")) {
        return LANGUAGE.EN;
      }
      if (language.equalsIgnoreCase("DE")) {
        return LANGUAGE.DE;
      }
    }
    // Any other value, including null or "fr", yields defaultLanguage, so an unsupported request
    // language falls back to the configured default instead of failing here.
    return defaultLanguage;
  }
}
