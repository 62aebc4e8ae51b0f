package asit.bescheid;

/**
 * A further "Eckdaten" field of the Bescheid: a person, an address or a simple value.
 */
public interface EckData {

	/** "TypPerson", "TypAdresse" or "TypSimple". */
	String getType();

	/**
	 * The field name written to the Bescheid as b:Feldname; it may be empty.
	 */
	String getEFeldName();

	/**
	 * Replaced by the name typed into the form when a further key data is edited.
	 */
	void setEFeldName(String feldName);

	String getEDescription();
}
