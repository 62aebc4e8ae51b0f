package asit.moa.client.status;

import asit.moa.client.exception.ClientException;

import org.w3c.dom.Element;

/**
 * Status response telling that the status could not be given (e.g. code 404:
 * unknown MZS delivery id).
 */
public class ErrorStatusResponseImpl extends StatusResponse {

	protected String code_ = null;
	protected String message_ = null;

	public String getType() {
		return "Error";
	}

	public String getCode() {
		return code_;
	}

	public void setCode(String code) {
		code_ = code;
	}

	public String getMessage() {
		return message_;
	}

	public void setMessage(String message) {
		message_ = message;
	}

	public Element getElement() throws ClientException {
		Element error = createTypeElement();
		addValue(error, "Code", code_);
		addValue(error, "Message", message_);
		return error.getOwnerDocument().getDocumentElement();
	}
}
