package asit.moa.client.exception;

public class DeliveryException extends Exception
{

	
	/**
	 * Instantiates a new delivery exception.
	 *
	 * @param message the message
	 */
	public DeliveryException(String message) {		super(message);		htmlMessage_=message;	}
	/**
	 * Instantiates a new delivery exception.
	 *
	 * @param message the message
	 * @param htmlmessage the htmlmessage
	 */
	public DeliveryException(String message, String htmlmessage) {		super(message);	 	htmlMessage_=htmlmessage;	}

	public DeliveryException() {
		super();
	}
	
	private String htmlMessage_ = "";
	

	public String getHtmlMessage() {
		return htmlMessage_;
	}

	public void setHtmlMessage(String string) {
		htmlMessage_ = string;
	}
}
