package at.asit.verifysignaturetool.webapp.config;

/**
 * All constants used as keys by the web pages and actions.
 */
public final class WebConstants
{
  // -------------------------------------------------------------------------------
  // Page X/Y offset
  // -------------------------------------------------------------------------------

  /**
   * The offset key in x direction.
   */
  public static final String XOFFSET_ID = "pageXOffset";

  /**
   * The offset key in y direction.
   */
  public static final String YOFFSET_ID = "pageYOffset";


  // -------------------------------------------------------------------------------
  // Web pages constants
  // -------------------------------------------------------------------------------

  /**
   * Status title key.
   */
  public static final String STATUS_TITLE_ID =
    "status.jsp:title";

  /**
   * Status info text key.
   */
  public static final String STATUS_INFOTEXT_ID =
    "status.jsp:infotext";

  /**
   * Status sub title key.
   */
  public static final String STATUS_SUBTITLE_ID =
    "status.jsp:subtitle";

  /**
   * Status content key.
   */
  public static final String STATUS_CONTENT_ID =
    "status.jsp:content";

  /**
   * Status forwarding key.
   */
  public static final String STATUS_FORWARD_ID =
    "status.jsp:forward";

  /**
   * Status forwarding url key.
   */
  public static final String STATUS_FORWARD_URL_ID =
    "status.jsp:statusurl";

  /**
   * Status web link key.
   */
  public static final String STATUS_WEBLINK_ID =
    "status.jsp:at.iaik.commons.webapp.WebLink";

  
  /**
   * verify.jsp FormFile / FileUploadBean Id
   */
  public static final String UPLOADFORM_FORMFILE_ID =
    "verify.jsp:org.apache.struts.upload.FormFile";


  /**
   * Verification Result
   */
  public static final String VERIFYRESULT_ID =
    "at.asit.verifysignaturetool.verification.VerificationRecord";
  
  /**
   * Generic identifier for submitted data.
   */
  public static final String CANDIDATE_ID =
    "at.iaik.commons.delivery.Attachment:" + "candidate";
  
  /**
   * statusPage signature details url identifier.
   */
  public static final String SIG_VERIFY_RESULT_INDEX_PARAM_ID = ("page");
  
  
  /**
   * Key of the verification result of an individual signature.
   */
  public static final String SIG_VERIFY_RESULT_ID =
    "at.asit.verifysignaturetool.verification.SignatureVerificationResult";
  
  
  /**
   * Verification Result Hashtable.
   */
  public static final String VERIFYRESULT_PDF_PROTOCOL_ID =
    "Hashtable<Locale, Attachment>:application/pdf:protocol";
  
  
  /**HTTP POST submitted from BKU **/
  public static final String BKU_XML_REQUEST = "sl:XMLRequest";
  
  public static final String BKU_DATA_URL = "sl:DataURL";
  
  /**
   * List of supported PDF-AS profiles -> displayed in help view.
   */
  public static final String SUPPORTED_PDFAS_PROFILES = "java.util.List<at.gv.egiz.pdfas.deprecated.api.commons.SignatureProfile>:supportedPDFASProfiles";
  
  /**
   * Private constructor, to prevent class instance creation.
   */
  private WebConstants()
  {
  }
}
