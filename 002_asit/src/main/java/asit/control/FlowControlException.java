package asit.control;

/**
 * Thrown when a location inside the Bescheid cannot be read or changed.
 */
public class FlowControlException extends Exception {

	protected String shortMessage_ = null;

	public FlowControlException(String shortMessage, String message) {
		super(message);
		shortMessage_ = shortMessage;
	}

	public String getShortMessage() {
		return shortMessage_;
	}
}
