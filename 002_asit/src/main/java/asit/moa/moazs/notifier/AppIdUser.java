/*
 * Links one EmailAdressat to one AppId as an entity keyed by id; since each object holds a single
 * AppId, a recipient of several applications needs one object per application.
 */
package asit.moa.moazs.notifier;

/**
 * An e-mail recipient of the notices of an application.
 */
public class AppIdUser {

	private Long id;
	private AppId appId;
	private EmailAdressat adressat;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public AppId getAppId() {
		return appId;
	}

	public void setAppId(AppId appId) {
		this.appId = appId;
	}

	public EmailAdressat getAdressat() {
		return adressat;
	}

	public void setAdressat(EmailAdressat adressat) {
		this.adressat = adressat;
	}
}
