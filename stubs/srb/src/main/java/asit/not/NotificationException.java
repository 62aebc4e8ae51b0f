// Stand-in for the notification library's asit.not.NotificationException: a notification, its template or
// one of its stores cannot be had.
package asit.not;

public class NotificationException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotificationException(String message) {
		super(message);
	}

	public NotificationException(String message, Throwable cause) {
		super(message, cause);
	}
}
