/*
 * Reports the highest baseline profile whose check, along with every lower check, has code 0,
 * testing B, T, LT and LTA in that order.
 */
package asit.moa.client.util;

import asit.moa.client.FormCheckResult;

/**
 * The XAdES baseline profiles MOA-SP checked; code 0 means fulfilled.
 */
public class XAdESFormCheckResult extends FormCheckResult {

	public String getHighestFulfilledProfile() {
		// A nonzero B code means no profile is fulfilled, so null is returned; for example, B and
		// T at 0 with LT nonzero gives FormCheckResult_B_T.
		if (AdES_Basline_B != 0) {
			return null;
		}
		if (AdES_Basline_T != 0) {
			return FormCheckResult_B_B;
		}
		if (AdES_Basline_LT != 0) {
			return FormCheckResult_B_T;
		}
		if (AdES_Basline_LTA != 0) {
			return FormCheckResult_B_LT;
		}
		return FormCheckResult_B_LTA;
	}
}
