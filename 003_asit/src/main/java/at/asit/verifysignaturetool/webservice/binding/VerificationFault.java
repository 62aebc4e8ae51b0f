/*
 * Checked exception for verification failures that can also carry an ErrorResponse payload,
 * besides the usual message and cause.
 */
package at.asit.verifysignaturetool.webservice.binding;

public class VerificationFault extends Exception {

	private static final long serialVersionUID = 1647362875778L;

	/**
	 * Stays null unless setFaultMessage is called.
	 */
	private ErrorResponse faultMessage;

	public VerificationFault() {
		super("VerificationFault");
	}

	public VerificationFault(String message) {
		super(message);
	}

	public VerificationFault(String message, Throwable cause) {
		super(message, cause);
	}
	
	public VerificationFault(Throwable cause) {
		super(cause);
	}

	public void setFaultMessage(ErrorResponse msg) {
		this.faultMessage = msg;
	}

	public ErrorResponse getFaultMessage() {
		return faultMessage;
	}
}
