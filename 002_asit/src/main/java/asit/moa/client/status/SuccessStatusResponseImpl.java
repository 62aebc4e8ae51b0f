/*
 * Carries the protocol entry of one delivery, as read from or written to a ns1:Success element.
 * Each field is set on its own and any of them may stay null. getElement builds a new
 * ns1:StatusResponse document and adds one ns1 child for each non-null field, in a fixed order, so
 * an unset field simply leaves its element out.
 */
package asit.moa.client.status;

import asit.moa.client.exception.ClientException;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * Status response with the protocol entry of a delivery: application and MZS
 * delivery id, status, time stamp and the error of the delivery, if any.
 */
public class SuccessStatusResponseImpl extends StatusResponse {

	protected String appId_ = null;
	protected String mzsId_ = null;
	protected String status_ = null;
	protected Date timeStamp_ = null;
	protected String errorCode_ = null;
	protected String errorMessage_ = null;

	public String getType() {
		return "Success";
	}

	public String getAppId() {
		return appId_;
	}

	public void setAppId(String appId) {
		appId_ = appId;
	}

	public String getMZSID() {
		return mzsId_;
	}

	public void setMZSID(String mzsId) {
		mzsId_ = mzsId;
	}

	public String getStatus() {
		return status_;
	}

	public void setStatus(String status) {
		status_ = status;
	}

	public Date getTimeStamp() {
		return timeStamp_;
	}

	public void setTimeStamp(Date timeStamp) {
		timeStamp_ = timeStamp;
	}

	public String getErrorCode() {
		return errorCode_;
	}

	public void setErrorCode(String errorCode) {
		errorCode_ = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage_;
	}

	public void setErrorMessage(String errorMessage) {
		errorMessage_ = errorMessage;
	}

	public Element getElement() throws ClientException {
		Element success = createTypeElement();
		addValue(success, "AppDeliveryID", appId_);
		addValue(success, "MZSDeliveryID", mzsId_);
		addValue(success, "Status", status_);
		// The Date is written with the same pattern parseResponse reads, milliseconds and offset
		// included, so a response built here parses back to the same instant; a null time leaves
		// the element out.
		addValue(success, "TimeStamp", timeStamp_ == null ? null : dateTimeFormat().format(timeStamp_));
		addValue(success, "ErrorCode", errorCode_);
		addValue(success, "ErrorMessage", errorMessage_);
		// Returns the document element, which is the ns1:StatusResponse, not the ns1:Success child
		// that was filled.
		return success.getOwnerDocument().getDocumentElement();
	}
}
