/*
 * Declares a checked exception; its four constructors forward whatever message and cause they
 * receive unchanged to Exception.
 */
package asit.moa.moaid.manager;

public class RoleManagerException extends Exception {
	public RoleManagerException() {
		super();
	}
	/**
	 * @param message
	 */
	public RoleManagerException(String message) {
		super(message);
	}
	/**
	 * @param cause
	 */
	public RoleManagerException(Throwable cause) {
		super(cause);
	}
	/**
	 * @param message
	 * @param cause
	 */
	public RoleManagerException(String message, Throwable cause) {
		// Chaining the cause keeps the underlying failure's stack trace attached.
		super(message, cause);
	}
}
