package at.asit.verifysignaturetool.verification;

/**
 * This class indicates the type of verification requested, performed or processed.
 * 
 *
 */
public enum VerificationType {

	UNKNOWN, MIXED, XML, CMS, X509, ASIC, PDF
}
