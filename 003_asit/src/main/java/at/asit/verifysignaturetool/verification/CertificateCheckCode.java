package at.asit.verifysignaturetool.verification;

public class CertificateCheckCode {

	/**
	 * Indicates that the certificate validation has been aborted.
	 */
	public static final int ABORTED = 99;
}
