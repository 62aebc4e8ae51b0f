/*
 * Records one notice mail sent to one address. The recipient's name and email are held as plain
 * strings, not as a link to an EmailAdressat, while protId links the ProtocolEntry the mail
 * reported.
 */
package asit.moa.moazs.notifier;

/**
 * A notice mail sent for a protocol entry to one recipient.
 */
public class LogEntry {

	private Long id;
	private String email;
	private String name;
	private ProtocolEntry protId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ProtocolEntry getProtId() {
		return protId;
	}

	public void setProtId(ProtocolEntry protId) {
		this.protId = protId;
	}
}
