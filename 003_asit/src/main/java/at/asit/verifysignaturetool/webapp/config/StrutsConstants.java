package at.asit.verifysignaturetool.webapp.config;

/**
 * All constants used for ActionMappings.
 */
public final class StrutsConstants
{
	
  // -------------------------------------------------------------------------------
  // Http Action Constants (ActionMappings)
  // -------------------------------------------------------------------------------

  /**
   * Start mapping key.
   */
  public static final String START = "start";

  /**
   * Status mapping key.
   */
  public static final String STATUS = "status";

  /**
   * Cancel mapping key.
   */
  public static final String CANCEL = "cancel";
  
  /**
   * Result view.
   */
  public static final String VERIFYRESULT = "verifyResult";
  
  /**
   * Show detailed verification result.
   */
  public static final String SHOWRESULTS = "showResults";
  
  /**
   * verifyBKU action.
   */
  public static final String VERIFY_BKU = "verifyBKU";
  
  
  /**
   * store supportedPDFASProfiles in the session.
   */
  public static final String SUPPORTEDPDFASProfiles = "supportedPDFASProfiles";

  
  /**
   * Private constructor, to prevent class instance creation.
   */
  private StrutsConstants()
  {
	  
  }
  

  

}
