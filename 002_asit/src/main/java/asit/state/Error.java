package asit.state;

/**
 * An error, shown by /error.jsp (request attributes ERROR_TITLE, ERROR_MESSAGE).
 */
public class Error extends State {

	public Error(String title, String message) {
		super("ERROR", title, message);
	}
}
