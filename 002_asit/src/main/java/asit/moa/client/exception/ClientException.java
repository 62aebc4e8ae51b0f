package asit.moa.client.exception;

/**
 * Thrown when a client cannot build, send or evaluate a request.
 */
public class ClientException extends Exception {

	public ClientException(String message) {
		super(message);
	}

	public ClientException(Throwable cause) {
		super(cause);
	}
}
