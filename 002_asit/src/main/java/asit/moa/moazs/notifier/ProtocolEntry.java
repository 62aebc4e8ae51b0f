package asit.moa.moazs.notifier;

import java.util.Date;

/**
 * The result of one MOA-ZS delivery as MOA-ZS posted it to the notifier
 * (mapped in notifier.hbm.xml). status is "Success", "PartialSuccess" or
 * "Error"; sent and fetched are 0 or 1: the notice mail is sent, the result
 * was fetched through the wrapper or the status service.
 */
public class ProtocolEntry {

	private Long id;
	private String moazsId;
	private String appId;
	private Date timeStamp;
	private String status;
	private int sent;
	private int fetched;
	private String errorCode;
	private String errorMessage;
	private String errorFileName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMoazsId() {
		return moazsId;
	}

	public void setMoazsId(String moazsId) {
		this.moazsId = moazsId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getSent() {
		return sent;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

	public int getFetched() {
		return fetched;
	}

	public void setFetched(int fetched) {
		this.fetched = fetched;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorFileName() {
		return errorFileName;
	}

	public void setErrorFileName(String errorFileName) {
		this.errorFileName = errorFileName;
	}
}
