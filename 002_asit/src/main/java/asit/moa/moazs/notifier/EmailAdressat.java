/*
 * Plain bean for a mail recipient's name and address; its id is an Integer, while the other
 * notifier entities here use Long keys.
 */
package asit.moa.moazs.notifier;

/**
 * A recipient of notice mails.
 */
public class EmailAdressat {

	private Integer id;
	private String name;
	private String email;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
