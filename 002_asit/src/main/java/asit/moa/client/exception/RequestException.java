/*
 * Checked exception that can carry a numeric code alongside the usual message and cause.
 */
package asit.moa.client.exception;

public class RequestException extends Exception {
	/**
	 * Stays -1 unless the (code, message) constructor is used, so -1 means no code was given.
	 */
	protected int code_ = -1;

	public RequestException(int code, String message) {

		super(message);
		code_ = code;
	}
	
	public int getCode() {
		return code_;
	}
	
        public RequestException() {
	    super();
	}
      
        public RequestException(String message) {
	    super(message);
	}
      

        public RequestException(Throwable cause) {
	    super(cause);
	}
 
	
        public RequestException(String message, Throwable cause) {
	    super(message, cause);
	}
      
        
}
