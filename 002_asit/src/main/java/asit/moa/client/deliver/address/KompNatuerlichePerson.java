/*
 * Models a natural person for delivery addressing and converts it to and from a DOM element. It
 * holds name, affix, marital status, sex, birth date and place, and citizenship as strings.
 * toElement lets the base class run, then appends child elements to root_, picking German or
 * English element names from useGerman_. update fills the fields by XPath and keeps any field that
 * has no matching node. Citizenship is kept as one "code - name" string, the same form getPStaaten
 * offers, and getCountryCode and getCountryName split it again. Empty marital status, sex and
 * citizenship read back as KEIN, which toElement then skips.
 */
package asit.moa.client.deliver.address;

import asit.bescheid.Bescheid;
import asit.bescheid.NotificationUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KompNatuerlichePerson extends AbstractPerson {
	protected String vorname_ = null;

	protected String familienname_ = null;

	protected String familienstand_ = null;

	protected String geschlecht_ = null;

	protected String geburtsdatum_ = null;

	protected String geburtsort_ = null;

	protected String staatsangehoerigkeit_ = null;

	/**
	 * Placeholder for an unset choice: some getters return it for empty values, and the static
	 * country helpers and toElement treat it as no value.
	 */
	public static final String KEIN = "- kein -";

	/**
	 * Allowed marital status values, offered to callers through getPFamilienStaende; nothing here
	 * checks setPFamilienstand against them.
	 */
	protected Set familienStaende_ = new HashSet(Arrays.asList(new String[] {
			"ledig", "verheiratet", "verwitwet", "geschieden" }));

	protected Set geschlechter_ = new HashSet(Arrays.asList(new String[] { "M",
			"W" }));

	protected String affix_ = null;
	
	/**
	 * Written as the typ attribute of p:Affix; update replaces it only when the Affix carries a
	 * typ attribute.
	 */
	protected String affixTyp_ = "akademischerGrad"; //default for use with german DTDs
	
	protected String affixPosition_ = "prefix"; //default for use with german DTDs
	
	/**
	 * Defaults to German element names; useGerman_ is assigned directly here instead of going
	 * through setUseGerman.
	 */
	public KompNatuerlichePerson() {
		super();
		elementName_ = "p:KompakteNatuerlichePerson"; 
		useGerman_ = true;
	}

	@Override
	public void setUseGerman(boolean useGerman) {
		super.setUseGerman(useGerman);
		if (useGerman) {
			elementName_ = "p:KompakteNatuerlichePerson"; 
		}
		else {
			elementName_ = "p:PhysicalPerson"; 
		}
	}
	
	public KompNatuerlichePerson(boolean useGerman)
	{
		super();
		setUseGerman(useGerman);
	}
	
	public Collection getPFamilienStaende() {
		return familienStaende_;
	}

	public Collection getPGeschlechter() {
		return geschlechter_;
	}

	/**
	 * Builds the nationality list by reading countries.txt as a classpath resource and pairing
	 * codes with names one by one, so code AUT and name Österreich become "AUT - Österreich". Both
	 * iterators advance together, so the name list must be at least as long as the code list. If
	 * toURI fails, the trace is printed and a null path is passed on.
	 */
	public Collection getPStaaten() {
		log_.debug("Get Staaten");

		URL url =getClass().getResource("/WEB-INF/res/countries.txt");
		String countriesFile=null;
		try {
			countriesFile = new File(url.toURI()).getPath();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		log_.debug("File: " + countriesFile);

		Collection codes = NotificationUtils.getLaenderCodes(countriesFile);
		Collection names = NotificationUtils.getLaenderNamen(countriesFile);

		ArrayList ret = new ArrayList();

		Iterator it = codes.iterator();
		Iterator it2 = names.iterator();

		log_.debug("Iteriere...");

		while (it.hasNext()) {
			ret.add(it.next() + " - " + it2.next());
		}

		return ret;
	}

	/**
	 * Cuts before the space that precedes the dash, so "AUT - Österreich" gives index 4 and
	 * substring(0, 3) = "AUT". A value without a dash is taken as a bare code, and empty or KEIN
	 * gives null.
	 */
	public static String getCountryCode(String country) {
		if (NotificationUtils.isEmpty(country) || KEIN.equals(country))
			return null;

		int index = country.indexOf("-");
		if (index < 0)
			return country;

		return country.substring(0, index - 1);
	}

	/**
	 * Counterpart of getCountryCode that skips the dash and the following space: "AUT -
	 * Österreich" gives substring(6) = "Österreich". Without a dash there is no name part, so null
	 * is returned.
	 */
	public static String getCountryName(String country) {
		if (NotificationUtils.isEmpty(country) || KEIN.equals(country))
			return null;

		int index = country.indexOf("-");
		if (index < 0)
			return null;

		return country.substring(index + 2);
	}

	@Override
	public String toString() {
		if ((NotificationUtils.isEmpty(vorname_))
				&& (NotificationUtils.isEmpty(familienname_)))
			return "[ Keine Angaben ]";

		String ret = "";

		if (!NotificationUtils.isEmpty(vorname_))
			ret += vorname_;

		if (!NotificationUtils.isEmpty(familienname_)) {
			if (!NotificationUtils.isEmpty(vorname_))
				ret += " ";

			ret += familienname_;
		}

		if (!NotificationUtils.isEmpty(geburtsdatum_)) {
			if ((!NotificationUtils.isEmpty(vorname_))
					|| (!NotificationUtils.isEmpty(familienname_))) {
				ret += ", ";
			}

			ret += geburtsdatum_;
		}
		return ret;
	}

	@Override
	public Element toElement(Document doc) {
		// Everything below appends to root_ once the base class has run, so this call must stay
		// first.
		super.toElement(doc);
		String nm = (useGerman_)?"KompakterPersonenName":"Name";
		// The name block is written only when both first and family name are non-null, so a person
		// with just one of them gets no name element at all.
		if (vorname_ != null && familienname_ != null) {
			Element kpname = doc
					.createElementNS(
							"http://reference.e-government.gv.at/namespace/persondata/de/20040201#",
							"p:"+nm);
			root_.appendChild( kpname);

			if (vorname_ != null) {
				String str = (useGerman_)?"Vorname":"GivenName";
				addStringElement(kpname, doc, str, vorname_);
			}
			if (familienname_ != null) {
				String str = (useGerman_)?"Familienname":"FamilyName";
				addStringElement(kpname, doc, str, familienname_);
			}
			// The affix and its typ and position attributes are emitted only with German names.
			if (!NotificationUtils.isEmpty(affix_) && useGerman_) {
				Element affix = doc.createElementNS(
						"http://reference.e-government.gv.at/namespace/persondata/de/20040201#",
						"p:Affix");
				kpname.appendChild(affix);
				affix.appendChild(doc.createTextNode(affix_));
				if (affixTyp_ != null) {
					affix.setAttribute("typ", affixTyp_);
				}
				if (affixPosition_ != null) {
					affix.setAttribute("position", affixPosition_);
				}
			}
		}
		// Marital status and sex are German-only. KEIN is excluded because the getters hand it out
		// for empty values, and it can come back in through the setters.
		if (!NotificationUtils.isEmpty(familienstand_) && !KEIN.equals(familienstand_) && useGerman_) {
			addStringElement(root_, doc, "Familienstand", familienstand_);
		}

		if (!NotificationUtils.isEmpty(geschlecht_) && !KEIN.equals(geschlecht_) && useGerman_) {
			addStringElement(root_, doc, "Geschlecht", geschlecht_);
		}

		if (!NotificationUtils.isEmpty(geburtsdatum_)) {
			String elemname = (useGerman_)?"Geburtsdatum":"DateOfBirth";
			// The birth date is stored in the normal display format and is rewritten in XML date
			// format by going through a Date.
			Date date = Bescheid.stringToDateNormal(geburtsdatum_);
			addStringElement(root_, doc, elemname, Bescheid
					.dateToStringXML(date));
		}

		if (!NotificationUtils.isEmpty(geburtsort_) && useGerman_) {
			addStringElement(root_, doc, "Geburtsort", geburtsort_);
		}
		// Citizenship is German-only and needs both parts. A bare code such as "AUT" yields a null
		// name, so no Staatsangehoerigkeit element is written.
		if (!NotificationUtils.isEmpty(staatsangehoerigkeit_) && useGerman_) {
			String code = getCountryCode(staatsangehoerigkeit_);
			String name = getCountryName(staatsangehoerigkeit_);
			if (!NotificationUtils.isEmpty(code) && !NotificationUtils.isEmpty(name)) {
				Element staat = doc.createElementNS(
						"http://reference.e-government.gv.at/namespace/persondata/de/20040201#",
						"p:Staatsangehoerigkeit");
				root_.appendChild( staat);
		
				if (!NotificationUtils.isEmpty(code)) {
					addStringElement(staat, doc, "ISOCode3", code);
				}
				if (!NotificationUtils.isEmpty(name)) {
					addStringElement(staat, doc, "StaatsnameDE", name);
				}
			}
		}
		return root_;
	}

	/**
	 * Reads the person data from the given element.
	 */
	@Override
	public void update(Element element) {
		super.update(element);
		log_.debug("Updating kompakte natuerliche person:");

		// Each lookup takes the first matching text node in document order, the element itself
		// included. Fields without a match keep their current value, so update merges into the
		// existing state instead of resetting it. A TransformerException stops the remaining
		// lookups and is only logged.
		try {
			Node vorname = XPathAPI.selectSingleNode(element,
					"descendant-or-self::p:Vorname/text()");
			if (vorname != null) {
				log_.debug("Found Vorname node: " + vorname.getNodeValue());
				vorname_ = vorname.getNodeValue();
			}

			Node familienname = XPathAPI.selectSingleNode(element,
					"descendant-or-self::p:Familienname/text()");
			if (familienname != null) {
				log_
						.debug("Found Familienname node: "
								+ familienname.getNodeValue());
				familienname_ = familienname.getNodeValue();
			}

			Node affix = XPathAPI.selectSingleNode(element,
					"descendant-or-self::p:Affix/text()");
			if (affix != null) {
				log_.debug("Found Affix node: " + affix.getNodeValue());
				affix_ = affix.getNodeValue();
				
				// Typ and position are read only when Affix text exists; otherwise the German
				// defaults or earlier values stay.
				Node affixTyp = XPathAPI.selectSingleNode(element,
				"descendant-or-self::p:Affix/@typ");
				if (affixTyp != null) {
					log_.debug("Found affixtyp: " + affixTyp.getNodeValue());
					affixTyp_ =  affixTyp.getNodeValue();
				}
				
				Node affixPosition = XPathAPI.selectSingleNode(element,
				"descendant-or-self::p:Affix/@position");
				if (affixPosition != null) {
					log_.debug("Found affixposition: " + affixPosition.getNodeValue());
					affixPosition_ =  affixPosition.getNodeValue();
				}
				
			}

			Node familienstand = XPathAPI.selectSingleNode(element,
					"descendant-or-self::p:Familienstand/text()");
			if (familienstand != null) {
				log_.debug("Found Familienstand node: "
						+ familienstand.getNodeValue());
				familienstand_ = familienstand.getNodeValue();
			}

			Node geschlecht = XPathAPI.selectSingleNode(element,
					"descendant-or-self::p:Geschlecht/text()");
			if (geschlecht != null) {
				log_.debug("Found Geschlecht node: " + geschlecht.getNodeValue());
				geschlecht_ = geschlecht.getNodeValue();
			}

			Node geburtsdatum = XPathAPI.selectSingleNode(element,
					"descendant-or-self::p:Geburtsdatum/text()");
			if (geburtsdatum != null) {
				log_.debug("Found Geburtsdatum node: "
						+ geburtsdatum.getNodeValue());
				geburtsdatum_ = geburtsdatum.getNodeValue();
			}

			Node geburtsort = XPathAPI.selectSingleNode(element,
					"descendant-or-self::p:Geburtsort/text()");
			if (geburtsort != null) {
				log_.debug("Found Geburtsort node: " + geburtsort.getNodeValue());
				geburtsort_ = geburtsort.getNodeValue();
			}

			// Rebuilds the "code - name" form used by getPStaaten, so ISOCode3 AUT and
			// StaatsnameDE Österreich give "AUT - Österreich". Without a name only the code is
			// kept, and toElement will not write that back.
			Node staat = XPathAPI.selectSingleNode(element,
					"descendant-or-self::p:ISOCode3/text()");
			if (staat != null) {
				log_.debug("Found Staatsangehoerigkeit node: "
						+ staat.getNodeValue());
				staatsangehoerigkeit_ = staat.getNodeValue();
				Node staatsname = XPathAPI.selectSingleNode(element,
						"descendant-or-self::p:StaatsnameDE/text()");
				if (staatsname != null)
					staatsangehoerigkeit_ += " - " + staatsname.getNodeValue();
			}
		} catch (TransformerException e) {
			log_.debug("Error while evaluating XPath expression: "
					+ e.getMessage());
		}
	 }

	/**
	 * @return Returns the familienname_.
	 */
	public String getPFamilienname() {
		return familienname_;
	}

	/**
	 * @param familienname
	 *            The familienname_ to set.
	 */
	public void setPFamilienname(String familienname) {
		this.familienname_ = familienname;
	}

	/**
	 * @return Returns the familienstand_.
	 */
	public String getPFamilienstand() {
		// Reports KEIN for null or empty, so a caller may later set KEIN back; toElement filters
		// it out.
		return (NotificationUtils.isEmpty(familienstand_)) ? KEIN : familienstand_;
	}

	/**
	 * @param familienstand
	 *            The familienstand_ to set.
	 */
	public void setPFamilienstand(String familienstand) {
		this.familienstand_ = familienstand;
	}

	/**
	 * @return Returns the geburtsdatum_.
	 */
	public String getPGeburtsdatum() {
		// Normalises the stored date by parsing it and formatting it again in the same normal
		// format; how null or unparsable input comes out depends on Bescheid.
		return Bescheid.dateToStringNormal(Bescheid
				.stringToDateNormal(geburtsdatum_));
	}

	/**
	 * @param geburtsdatum
	 *            The geburtsdatum_ to set.
	 */
	public void setPGeburtsdatum(String geburtsdatum) {
		this.geburtsdatum_ = geburtsdatum;
	}

	/**
	 * @return Returns the geburtsort_.
	 */
	public String getPGeburtsort() {
		return geburtsort_;
	}

	/**
	 * @param geburtsort
	 *            The geburtsort_ to set.
	 */
	public void setPGeburtsort(String geburtsort) {
		this.geburtsort_ = geburtsort;
	}

	/**
	 * @return Returns the geschlecht_.
	 */
	public String getPGeschlecht() {
		return (NotificationUtils.isEmpty(geschlecht_)) ? KEIN : geschlecht_;
	}

	/**
	 * @param geschlecht
	 *            The geschlecht_ to set.
	 */
	public void setPGeschlecht(String geschlecht) {
		this.geschlecht_ = geschlecht;
	}

	/**
	 * @return Returns the staatsangehoerigkeit_.
	 */
	public String getPStaatsangehoerigkeit() {
		// Same KEIN rule; getCountryCode and getCountryName both return null for KEIN.
		return (NotificationUtils.isEmpty(staatsangehoerigkeit_)) ? KEIN : staatsangehoerigkeit_;
	}

	/**
	 * @param staatsangehoerigkeit
	 *            The staatsangehoerigkeit_ to set.
	 */
	public void setPStaatsangehoerigkeit(String staatsangehoerigkeit) {
		this.staatsangehoerigkeit_ = staatsangehoerigkeit;
	}

	/**
	 * @return Returns the vorname_.
	 */
	public String getPVorname() {
		return vorname_;
	}

	/**
	 * @param vorname
	 *            The vorname_ to set.
	 */
	public void setPVorname(String vorname) {
		this.vorname_ = vorname;
	}

	/**
	 * @return Returns the affix_.
	 */
	public String getPAffix() {
		return affix_;
	}

	/**
	 * @param affix
	 *            The affix_ to set.
	 */
	public void setPAffix(String affix) {
		this.affix_ = affix;
	}

	/**
	 * Ersetzt alle Identifications durch eine einzige Identification
	 * mit dem angegebenen Zustell-bPK.
	 * 
	 * @param vzbpk
	 */
	public void setVZustellbPK(String vzbpk) {
		this.identifications_ = new Identification[1];

		Identification id = new Identification();
		id.setPType("urn:publicid:gv.at:ecdid+ZU");
		id.setPValue(vzbpk);

		this.identifications_[0] = id;
	}

	
}
