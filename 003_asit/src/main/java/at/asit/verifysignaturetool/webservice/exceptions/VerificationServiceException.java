package at.asit.verifysignaturetool.webservice.exceptions;

import at.asit.verifysignaturetool.webservice.binding.ErrorResponse;
import at.asit.verifysignaturetool.webservice.binding.VerificationFault;

import java.math.BigInteger;

/**
 * Exception which will be thrown if a WebService Verification Exception occurs.
 */
public class VerificationServiceException extends VerificationFault {

	/**
	 * SerialVersionUID.
	 */
	private static final long serialVersionUID = 4004554331880270574L;

	/**
	 * Initialize a new VerificationServiceException object.
	 * 
	 * @param title
	 *            error title (message)
	 * @param errorcode
	 *            error code
	 * @param detailinfo
	 *            detailed error info
	 */
	public VerificationServiceException(String title, int errorcode, String detailinfo) {
		super(title);
		
		ErrorResponse errorresponse = new ErrorResponse();
		errorresponse.setInfo(detailinfo);
		errorresponse.setErrorCode(BigInteger.valueOf(errorcode));
		super.setFaultMessage(errorresponse);
	}

	/**
	 * Initialize a new VerificationServiceException object.
	 * 
	 * @param title
	 *            error title (message)
	 * @param cause
	 *            throwable cause
	 * @param errorcode
	 *            error code
	 * @param detailinfo
	 *            detailed error info
	 */
	public VerificationServiceException(String title, Throwable cause, int errorcode, String detailinfo) {
		super(title, cause);
		
		ErrorResponse errorresponse = new ErrorResponse();
		errorresponse.setInfo(detailinfo);
		errorresponse.setErrorCode(BigInteger.valueOf(errorcode));
		super.setFaultMessage(errorresponse);
	}
}
