package asit.moa.moazs.notifier;

/**
 * A setting of the notifier by its name: moazsurl, asyncto (seconds),
 * deletetime (minutes), mailhost, mailsender.
 */
public class Config {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
