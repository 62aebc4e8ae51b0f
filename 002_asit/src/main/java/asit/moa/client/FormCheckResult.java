package asit.moa.client;

import asit.moa.client.exception.ClientException;

import java.util.logging.Logger;

/**
 * FormCheck result.
 */
public abstract class FormCheckResult {
	public static final String FormCheckResult_B_B   = "B-B";
	public static final String FormCheckResult_B_T   = "B-T";
	public static final String FormCheckResult_B_LT  = "B-LT";
	public static final String FormCheckResult_B_LTA = "B-LTA";
	

	protected int AdES_Basline_B  	= -1; // -1 unchecked
	protected int AdES_Basline_T  	= -1; // -1 unchecked
	protected int AdES_Basline_LT 	= -1; // -1 unchecked
	protected int AdES_Basline_LTA	= -1; // -1 unchecked

	protected Logger logger = Logger.getLogger(getClass().getName());
	
	/**
	 * Set result to a profile.
	 * 
	 * @param profile a string identifying the profile, possible values are B-B, B-T, B-LT, B-LTA
	 * @param result the numeric result code for the profile
	 * @throws ClientException if the profile is not supported
	 */
	public void setResult(String profile, String result) throws ClientException
	{
		int res = Integer.parseInt(result);
		
		if (profile.equals(FormCheckResult_B_B)) this.AdES_Basline_B = res;
		else if (profile.equals(FormCheckResult_B_T)) this.AdES_Basline_T = res;
		else if (profile.equals(FormCheckResult_B_LT)) this.AdES_Basline_LT = res;
		else if (profile.equals(FormCheckResult_B_LTA)) this.AdES_Basline_LTA = res;
		else throw new ClientException("Profile " + profile + " is not supported");
		
		logger.info("FormCheckResult: " + profile + ": " + res);
	}
	
	/**
	 * Returns the highest fulfilled profile.
	 * 
	 * @return the highest fulfilled profile
	 */
	public abstract String getHighestFulfilledProfile();
}
