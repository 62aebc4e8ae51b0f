package asit.moa.moazs.notifier;

/**
 * An application (the AppDeliveryID of its deliveries) and how its notice
 * mails are sent: at all (doSend), also for fetched results (sendFetched),
 * only for errors (sendOnlyError), not before sendAfter minutes.
 */
public class AppId {

	private Long id;
	private String appId;
	private int doSend;
	private int sendFetched;
	private int sendOnlyError;
	private int sendAfter;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getDoSend() {
		return doSend;
	}

	public void setDoSend(int doSend) {
		this.doSend = doSend;
	}

	public int getSendFetched() {
		return sendFetched;
	}

	public void setSendFetched(int sendFetched) {
		this.sendFetched = sendFetched;
	}

	public int getSendOnlyError() {
		return sendOnlyError;
	}

	public void setSendOnlyError(int sendOnlyError) {
		this.sendOnlyError = sendOnlyError;
	}

	public int getSendAfter() {
		return sendAfter;
	}

	public void setSendAfter(int sendAfter) {
		this.sendAfter = sendAfter;
	}
}
