/*
 * Collects the person-data namespace URI, its prefix, and the local element names used when
 * writing and reading person and address XML, in a German set and an English set.
 * KompPostalAddress writes the same address names as string literals and picks the English ones
 * when useGerman_ is false. Sachbearbeiter builds its XPath queries from VORNAME, FAMILIENNAME and
 * AFFIX, so a changed value here must still match the documents those queries run against.
 */
package asit.moa.client.deliver.address;

/**
 * Contains all interesting public Constants
 */
public interface PersonConstants {

	/**
	 * KompPostalAddress creates its elements in this namespace, and Sachbearbeiter writes Affix
	 * with the same URI as a literal.
	 */
	public static final String PERSON_NS = "http://reference.e-government.gv.at/namespace/persondata/de/20040201#";
	/**
	 * The "p:" used in element names and XPath queries elsewhere is a literal, not taken from this
	 * constant, so changing this value alone changes neither.
	 */
	public static final String PERSON_NS_PREFIX = "p";

	
	// UML-Element KompaktePerson
	
	// german:
	public static final String KOMPAKTENATUERLICHEPERSON = "KompakteNatuerlichePerson";
	public static final String KOMPAKTENICHTNATUERLICHEPERSON = "KompakteNichtNatuerlichePerson";
	// in both cases
	public static final String FIRMENBUCHNUMMER = "Firmenbuchnummer";
	public static final String MATRIKELNUMMER = "Matrikelnummer";
	public static final String SOZIALVERSICHERUNGSNUMMER = "Sozialversicherungsnummer";
	public static final String STAMMZAHL = "Stammzahl";
	public static final String STEUERNUMMER = "Steuernummer";
	public static final String VEREINSNUMMER = "Vereinsnummer";
	public static final String ZMRZAHL = "ZMRzahl";

	// UML-Element PersonenName
	
	public static final String KOMPAKTERPERSONENNAME = "KompakterPersonenName";
	public static final String VORNAME = "Vorname";
	public static final String FAMILIENNAME = "Familienname";

	// UML-Element NatuerlichePerson

	public static final String FAMILIENSTAND = "Familienstand";
	public static final String GESCHLECHT = "Geschlecht";
	public static final String GEBURTSDATUM = "Geburtsdatum";
	public static final String GEBURTSORT = "Geburtsort";

	// UML-Element Staatsangehoerigkeit

	public static final String STAATSANGEHOERIGKEIT = "Staatsangehoerigkeit";
	public static final String ISOCODE3 = "ISOCode3";

	// UML-Element Affix

	public static final String AFFIX = "Affix";

	// UML-Element KompakteAdresse

	// german:

	public static final String KOMPAKTEPOSTADRESSE = "KompaktePostAdresse";
	/**
	 * These values equal the German tag names that KompPostalAddress writes and that its update
	 * searches for, such as Staatscode, Postleitzahl and Gemeinde.
	 */
	public static final String STAATSCODE = "Staatscode";
	public static final String STAATSNAME = "Staatsname";
	public static final String POSTLEITZAHL = "Postleitzahl";
	public static final String GEMEINDE = "Gemeinde";

	// UML-Element ZustellAdresse

	public static final String STRASSENNAME = "Strassenname";
	public static final String ORIENTIERUNGSNUMMER = "Orientierungsnummer";
	public static final String GEBAEUDE = "Gebaeude";
	/**
	 * The value is the tag KompPostalAddress reads and writes for the door number; the constant
	 * name differs from it by one letter.
	 */
	public static final String NUTZUNGSEINHEITNUMMER /* (sic!) */= "Nutzungseinheitsnummer";

	// UML Element Adresse

	public static final String ZUSTELLADRESSE = "Zustelladresse";
	public static final String STAATSNAMEDE = "StaatsnameDE";
	public static final String INTERNETADRESSE = "InternetAdresse";
	public static final String ADRESSE = "Adresse";
	public static final String TELEFONADRESSE = "TelefonAdresse";

	// UML Element TelefonNummer

	public static final String NUMMER = "Nummer";
	public static final String FORMATIERTENUMMER = "FormatierteNummer";

	// UML-Element NichtNatuerlichePerson

	// german:

	public static final String VOLLERNAME = "VollerName";
	public static final String RECHTSFORM = "Rechtsform";
	public static final String VERWALTUNGSEINHEIT = "Verwaltungseinheit";

	// ----------------------------------------
	// english now:

	// UML Element Person

	public static final String INTERNETADDRESS = "InternetAddress";
	public static final String TELEPHONEADDRESS = "TelephoneAddress";
	public static final String NUMBER = "Number";
	public static final String NAME = "Name";

	// UML Element Natural Person

	public static final String GIVENNAME = "GivenName";
	public static final String FAMILYNAME = "FamilyName";

	// Uml Element Legal Person & Public Authority

	public static final String FULLNAME = "FullName";
	public static final String ORGANIZATION = "Organization";
	public static final String DATEOFBIRTH = "DateOfBirth";
	/**
	 * Each name from PostalAddress through DeliveryAddress matches a tag that KompPostalAddress
	 * writes when useGerman_ is false, in place of its German counterpart.
	 */
	public static final String POSTALADDRESS = "PostalAddress";
	public static final String COUNTRYCODE = "CountryCode";
	public static final String POSTALCODE = "PostalCode";
	public static final String MUNICIPALITY = "Municipality";
	public static final String STREETNAME = "StreetName";
	public static final String BUILDINGNUMBER = "BuildingNumber";
	public static final String UNIT = "Unit";
	public static final String DOORNUMBER = "DoorNumber";
	public static final String DELIVERYADDRESS = "DeliveryAddress";

	// UML Element InternetAddress & Address

	public static final String ADRESS = "Address";

	// UML Element TelephoneAddress

	public static final String FORMATTEDNUMBER = "FormattedNumber";
}
