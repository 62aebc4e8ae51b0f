package asit.state;

/**
 * A success (request attributes SUCCESS_TITLE, SUCCESS_MESSAGE).
 */
public class Success extends State {

	public Success(String title, String message) {
		super("SUCCESS", title, message);
	}
}
