package at.asit.verifysignaturetool.verification.filter;

import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.verification.VerificationRecord;

/**
 * A VerifyFilter implements the business logic to be applied after the verification of the signatures of a document.
 * Therefore it provides methods documents shall provide to get considered as valid, depending on the context.
 * 
 *
 */
public interface VerifyFilter {

	/**
	 * This method verifies the business logic applied. The supplied VerificationRecord gets modified.
	 * @param verificationRecord
	 * @throws VerificationException
	 */
	public void applyFilter(VerificationRecord verificationRecord) throws VerificationException;

}
