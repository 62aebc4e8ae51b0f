/*
 * Integer result codes: 0 to 2 give a general outcome, while 24 to 26 name specific check codes.
 */
package at.asit.verifysignaturetool.verification;

public class SignatureCheckCode {

	public static final int VALID = 0;
	public static final int INVALID = 1;
	public static final int UNKNOWN_TYPE = 2;

	public static final int CODE_INVALID_SHA1 = 24;
	public static final int CODE_UNKNOWN_SUBFILTER = 25;
	public static final int CODE_PDF_AS = 26;
}
