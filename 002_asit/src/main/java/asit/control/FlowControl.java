/*
 * Static helpers that let request handlers read and change parts of the Bescheid held in the HTTP
 * session under the attribute "Bescheid". Each part is picked by a location string and two
 * indices: mainLocation or locationIndex selects a Spruchteil, and index selects an entry inside
 * it or inside the Bescheid's further-data list. Each method compares location case-insensitively
 * against its own fixed set of names and throws FlowControlException for any other value. A
 * Bescheid must already be in the session, since every method dereferences it without a check.
 * Authority and clerk data are not kept in the session; they are loaded into a fresh Behoerde from
 * the servlet context, and setters persist it with saveAll.
 */
package asit.control;

import asit.bescheid.Bescheid;
import asit.bescheid.TextBlock;
import asit.common.LogFactory;
import asit.moa.client.deliver.address.AbstractPerson;
import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.deliver.address.Behoerde;
import asit.moa.client.deliver.address.KompNatuerlichePerson;
import asit.moa.client.deliver.address.KompPostalAddress;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

public class FlowControl {

	/**
	 * Shared class-wide logger, used only for debug tracing of which location and indices a setter
	 * is writing.
	 */
	public static Logger log_ = LogFactory.getLogger(FlowControl.class.getName());
	
	/**
	 * Returns the person for a location, or an empty KompNatuerlichePerson for address,
	 * parteiantrag and eckdaten when nothing is stored there, so form pages can bind to it
	 * directly.
	 */
	public static AbstractPerson getPerson(String location, int mainLocation, int index, HttpServletRequest request) throws FlowControlException {
		Bescheid bescheid = (Bescheid) request.getSession().getAttribute("Bescheid");
		AbstractPerson person = null;
		if ("address".equalsIgnoreCase(location)) {			
			person = bescheid.getAdressat().getPerson();
		}else 
		if ("parteiantrag".equalsIgnoreCase(location)){
			// A missing party at this index is not an error; an empty person is returned so a new
			// party can be entered, and setPerson later creates the party.
			if (bescheid.getSpruchteil(mainLocation).getParteienAntragPartei(index) == null) {
				return new KompNatuerlichePerson();
			}
			person = bescheid.getSpruchteil(mainLocation).getParteienAntragPartei(index).getPerson();
		}else
		if ("eckdaten".equalsIgnoreCase(location)) {
			// No bounds check here, unlike the setters, so an out-of-range index fails inside the
			// list's get.
			Adressat adr = (Adressat) bescheid.getBWeitereEckDaten().get(index);
			person = adr.getPerson();
		}else
		if ("sachbearbeiter".equalsIgnoreCase(location)) {
			// Clerk data comes from a newly built Behoerde loaded from the servlet context, so
			// every call sees the currently stored defaults rather than session state.
			try {
				Behoerde behoerde = new Behoerde();
				behoerde.loadDefaults(request.getSession().getServletContext());
				return (KompNatuerlichePerson) behoerde.getSachbearbeiter().get(index);
			} catch (Exception e) {
				// A load failure is only printed; person stays null and the method falls through
				// to return an empty person.
				e.printStackTrace();
			}
		}else 
		if ("behoerde".equalsIgnoreCase(location)) {
			try {
				Behoerde behoerde = new Behoerde();
				behoerde.loadDefaults(request.getSession().getServletContext());
				return behoerde.getBehoerde();				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			throw new FlowControlException("Ung\ufffdltige Location Angabe", "Der \"location\" Parameter in der Anfrage enth\ufffdlt einen ung\ufffdltigen Wert.");			
		}
		// Reached by the address, parteiantrag and eckdaten branches and by failed sachbearbeiter
		// or behoerde loads.
		if (person == null) {
			person = new KompNatuerlichePerson();
		}
		return person;
	}

	/**
	 * Postal-address counterpart of getPerson; it supports only address, parteiantrag and
	 * eckdaten, so sachbearbeiter and behoerde are rejected as invalid locations.
	 */
	public static KompPostalAddress getPostalAddress(String location, int mainLocation, int index, HttpServletRequest request) throws FlowControlException{
		Bescheid bescheid = (Bescheid) request.getSession().getAttribute("Bescheid");
		KompPostalAddress address = null;

		if ("address".equalsIgnoreCase(location)) {			
			address = bescheid.getAdressat().getPostAddress();
		}else 
		if ("parteiantrag".equalsIgnoreCase(location)){
			if (bescheid.getSpruchteil(mainLocation).getParteienAntragPartei(index) == null) {
				return new KompPostalAddress();
			}
			address = bescheid.getSpruchteil(mainLocation).getParteienAntragPartei(index).getPostAddress();
		}else
		if ("eckdaten".equalsIgnoreCase(location)) {
			Adressat adr = (Adressat) bescheid.getBWeitereEckDaten().get(index);
			address = adr.getPostAddress();
		}else {
			throw new FlowControlException("Ung\ufffdltige Location Angabe", "Der \"location\" Parameter in der Anfrage enth\ufffdlt einen ung\ufffdltigen Wert.");			
		}
		if (address == null) {
			address = new KompPostalAddress();
		}
		return address;
	}
	
	/**
	 * Stores a person at a location, creating the container entry when it does not exist yet;
	 * sachbearbeiter and behoerde changes are written through to persistent storage immediately.
	 */
	public static void setPerson(String location, int mainLocation, int index, AbstractPerson person, HttpServletRequest request) throws FlowControlException {
		Bescheid bescheid = (Bescheid) request.getSession().getAttribute("Bescheid");
		log_.debug("Ok saving person in: "  + location);

		if ("address".equalsIgnoreCase(location)) {			
			bescheid.getAdressat().setPerson(person);
		}else 
		if ("parteiantrag".equalsIgnoreCase(location)){
			
			// When no party exists at index, a new Adressat is appended and index is moved to the
			// last position. Example: with two parties and index 5, the new party lands at
			// position 2 and receives the person.
			if (bescheid.getSpruchteil(mainLocation).getParteienAntragPartei(index) == null) {
				bescheid.getSpruchteil(mainLocation).addParteienAntragPartei("", new Adressat());
				index = bescheid.getSpruchteil(mainLocation).getParteienAntragParteien().size() - 1;
			}
			bescheid.getSpruchteil(mainLocation).getParteienAntragPartei(index).setPerson(person);
		}else
		if ("eckdaten".equalsIgnoreCase(location)) {
			// The bounds check turns any index outside the list, including -1, into an append of a
			// new Adressat instead of an exception.
			Adressat adr = (index >= 0 && index < bescheid.getBWeitereEckDaten().size()) ? (Adressat) bescheid.getBWeitereEckDaten().get(index) : null;
			if (adr == null) {
				adr = new Adressat();
				adr.setPerson(person);
				bescheid.getBWeitereEckDaten().add(adr);
			}else {
				adr.setPerson(person);
			}
		}else
		if ("sachbearbeiter".equalsIgnoreCase(location)) {
			Behoerde b = new Behoerde();
			try {
				b.loadDefaults(request.getSession().getServletContext());
				
			} catch (Exception e) {
				e.printStackTrace();
				// Load errors are rethrown here, unlike in getPerson, so a failed load never leads
				// to saving incomplete clerk data.
				throw new FlowControlException("Fehler beim Laden der Beh\u00f6rdendaten", e.getMessage());
			}
			log_.debug("fuege sachbearbeiter hinzu");
			// A non-negative index replaces that clerk in the loaded list, and a negative index
			// appends a new one; saveAll then persists the whole list.
			if (index >= 0) {
				b.getSachbearbeiter().set(index, person);
			}else {
				b.getSachbearbeiter().add(person);
			}
			log_.debug("anzahl: " + b.getSachbearbeiter().size());
			log_.debug("Schreibe hinaus");
			b.saveAll();
		}else
		if ("behoerde".equalsIgnoreCase(location)) {
			Behoerde behoerde = new Behoerde();
			try {
				behoerde.loadDefaults(request.getSession().getServletContext());				
				// copyProperties copies the bean properties of the submitted person onto the
				// loaded authority object, so fields the person lacks keep their stored values
				// before saveAll writes them out.
				BeanUtils.copyProperties(behoerde.getBehoerde(), person);
				behoerde.saveAll();
			} catch (Exception e) {
				e.printStackTrace();
				throw new FlowControlException("Fehler beim Speichern der Beh\u00f6rdendaten", e.getMessage());
			}
		}
		else {
			throw new FlowControlException("Ung\ufffdltige Location Angabe", "Der \"location\" Parameter in der Anfrage enth\ufffdlt einen ung\ufffdltigen Wert.");			
		}

	}
	
	/**
	 * Same location handling as setPerson, but for postal addresses and without the sachbearbeiter
	 * and behoerde cases.
	 */
	public static void setPostalAddress(String location, int mainLocation, int index, KompPostalAddress address, HttpServletRequest request) throws FlowControlException {
		Bescheid bescheid = (Bescheid) request.getSession().getAttribute("Bescheid");

		log_.debug("Ok saving person in: "  + location);
		if ("address".equalsIgnoreCase(location)) {			
			bescheid.getAdressat().setPostAddress(address);
		}else 
		if ("parteiantrag".equalsIgnoreCase(location)){
			log_.debug("Spruchteil " + mainLocation + ": " + (bescheid.getSpruchteil(mainLocation) == null));
			log_.debug("Partei " + index + ": " + (bescheid.getSpruchteil(mainLocation).getParteienAntragPartei(index) == null));

			if (bescheid.getSpruchteil(mainLocation).getParteienAntragPartei(index) == null) {
				log_.debug("Create new partei");
				bescheid.getSpruchteil(mainLocation).addParteienAntragPartei("", new Adressat());
				index = bescheid.getSpruchteil(mainLocation).getParteienAntragParteien().size() - 1;
			}
			log_.debug("Partei " + index + ": " + (bescheid.getSpruchteil(mainLocation).getParteienAntragPartei(index) == null));
			bescheid.getSpruchteil(mainLocation).getParteienAntragPartei(index).setPostAddress(address);
		}else
		if ("eckdaten".equalsIgnoreCase(location)) {
			// An in-range index updates that entry, or appends a new Adressat if the slot holds
			// null; an out-of-range index such as -1 always appends.
			if (index >= 0 && index < bescheid.getBWeitereEckDaten().size()) {
				Adressat adr = (Adressat) bescheid.getBWeitereEckDaten().get(index);
				if (adr == null) {
					adr = new Adressat();
					adr.setPostAddress(address);
					bescheid.getBWeitereEckDaten().add(adr);
				}else {
					adr.setPostAddress(address);
				}				
			}else {
				Adressat adr = new Adressat();
				adr.setPostAddress(address);
				bescheid.getBWeitereEckDaten().add(adr);
			}

		}
		else {
			throw new FlowControlException("Ung\ufffdltige Location Angabe", "Der \"location\" Parameter in der Anfrage enth\ufffdlt einen ung\ufffdltigen Wert.");			
		}

	}

	/**
	 * A non-negative index replaces the text block at that position in the chosen Spruchteil, and
	 * a negative index appends it; only parteiantrag and amtsanlass are accepted.
	 */
	public static void setTextBlock(String location, int locationIndex, int index, TextBlock block, HttpServletRequest request) throws FlowControlException {
		Bescheid bescheid = (Bescheid) request.getSession().getAttribute("Bescheid");

		if ("parteiantrag".equalsIgnoreCase(location)){
			if (index >= 0) {
				log_.debug("Hinzufuegen von textblock in parteiantrag: locationindex = " + locationIndex + " index = " + index);
				bescheid.getSpruchteil(locationIndex).setParteienAntragTextBlock(index, block);
			}else {
				log_.debug("Hinzufuegen von textblock in parteiantrag: locationindex = " + locationIndex + " index = " + index);
				bescheid.getSpruchteil(locationIndex).addParteienAntragTextBlock(block);
			}
		}else 
		if ("amtsanlass".equalsIgnoreCase(location)){
			if (index >= 0) {
				bescheid.getSpruchteil(locationIndex).setAmtsanlassTextBlock(index, block);
			}else {
				bescheid.getSpruchteil(locationIndex).addAmtsanlassTextBlock(block);
			}
		}else 
		throw new FlowControlException("Ung\ufffdltige Location Angabe", "Der \"location\" Parameter in der Anfrage enth\ufffdlt einen ung\ufffdltigen Wert.");
	}

	/**
	 * Registers or updates an Adressat. When no entry exists, the passed object itself is stored;
	 * when one exists, only its internet address and phone number are taken from the passed
	 * object.
	 */
	public static void setAdressat(String location, int locationIndex, int index, Adressat adressat, HttpServletRequest request) throws FlowControlException {
		Bescheid bescheid = (Bescheid) request.getSession().getAttribute("Bescheid");
		Adressat adr = null;

		log_.debug("Setting adressat: locationIndex = " + locationIndex + " index= " + index);
		log_.debug("location=" + location);
		if ("parteiantrag".equalsIgnoreCase(location)){
			if (index >= 0) {
				adr = bescheid.getSpruchteil(locationIndex).getParteienAntragPartei(index);
			}
			// A negative index, or an index with no party behind it, adds the passed Adressat as a
			// new party with a null key.
			if ((index < 0) || (adr == null)) {
				adr = adressat;
				bescheid.getSpruchteil(locationIndex).addParteienAntragPartei(null, adr);
			}
		}else
		if ("address".equalsIgnoreCase(location)){
			if (index >= 0) {
				adr = bescheid.getBAdressat();
			}
			if ((index < 0) || (adr == null)) {
				adr = adressat;
				bescheid.setBAdressat(adr);				
			}
		}else 
		if ("eckdaten".equalsIgnoreCase(location)){

			// An out-of-range index first appends an empty placeholder. Example: with three
			// entries and index -1, a placeholder goes to position 3 and is then replaced by the
			// passed Adressat; with index 7 the placeholder stays and only gets the two copied
			// fields.
			if (index >= 0 && index < bescheid.getBWeitereEckDaten().size()) {
				adr = (Adressat) bescheid.getBWeitereEckDaten().get(index);
			}else {
				adr = new Adressat();
				bescheid.getBWeitereEckDaten().add(adr);
			}
			
			if ((index < 0) || (adr == null)) {
				adr = adressat;
				bescheid.getBWeitereEckDaten().set(index >= 0 ? index : bescheid.getBWeitereEckDaten().size() - 1, adr);
			}
		} 
		else {
			throw new FlowControlException("Ung\ufffdltige Location Angabe", "Der \"location\" Parameter in der Anfrage enth\ufffdlt einen ung\ufffdltigen Wert.");			
		}
		
		// Runs for every branch; when adr is the passed object, these two assignments change
		// nothing.
		adr.setAInternetAdress(adressat.getAInternetAdress());
		adr.setATelefonnummer(adressat.getATelefonnummer());
	}

	/**
	 * Returns the Adressat for a location. For eckdaten an out-of-range index appends a new empty
	 * Adressat to the session's list and returns it, so this getter can grow the Bescheid.
	 */
	public static Adressat getAdressat(String location, int locationIndex, int index, HttpServletRequest request) throws FlowControlException {
		Bescheid bescheid = (Bescheid) request.getSession().getAttribute("Bescheid");
		Adressat adr = null;

		if ("parteiantrag".equalsIgnoreCase(location)) {
			return bescheid.getSpruchteil(locationIndex).getParteienAntragPartei(index);
		}else
		if ("address".equalsIgnoreCase(location)) {
			return bescheid.getBAdressat();
		}else 
		if ("eckdaten".equalsIgnoreCase(location)){
			if (index >= 0 && index < bescheid.getBWeitereEckDaten().size()) {
				return (Adressat) bescheid.getBWeitereEckDaten().get(index);
			}
			Adressat adressat = new Adressat();
			bescheid.getBWeitereEckDaten().add(adressat);
			return adressat;
		}
		throw new FlowControlException("Ung\ufffdltige Location Angabe", "Der \"location\" Parameter in der Anfrage enth\ufffdlt einen ung\ufffdltigen Wert.");
	}
	/**
	 * Reads a text block from the parteiantrag or amtsanlass list of the selected Spruchteil; what
	 * happens for an index without a block depends on the Spruchteil methods.
	 */
	public static TextBlock getTextBlock(String location, int locationIndex, int index, HttpServletRequest request) throws FlowControlException {
		Bescheid bescheid = (Bescheid) request.getSession().getAttribute("Bescheid");

		if ("parteiantrag".equalsIgnoreCase(location)) {
			return bescheid.getSpruchteil(locationIndex).getParteienAntragTextBlock(index);
		}else
		if ("amtsanlass".equalsIgnoreCase(location)) {
			return bescheid.getSpruchteil(locationIndex).getAmtsanlassTextBlock(index);
		}else 
		throw new FlowControlException("Ung\ufffdltige Location Angabe", "Der \"location\" Parameter in der Anfrage enth\ufffdlt einen ung\ufffdltigen Wert.");
	}

	/**
	 * Removes the text block at index from the chosen list of the selected Spruchteil; only
	 * parteiantrag and amtsanlass are accepted.
	 */
	public static void deleteTextBlock(String location, int locationIndex, int index, HttpServletRequest request) throws FlowControlException {
		Bescheid bescheid = (Bescheid) request.getSession().getAttribute("Bescheid");

		if ("parteiantrag".equalsIgnoreCase(location)) {
			bescheid.getSpruchteil(locationIndex).removeParteienAntragTextBlock(index);
		}else
		if ("amtsanlass".equalsIgnoreCase(location)) {
			bescheid.getSpruchteil(locationIndex).removeAmtsanlassTextBlock(index);
		}else 
		throw new FlowControlException("Ung\ufffdltige Location Angabe", "Der \"location\" Parameter in der Anfrage enth\ufffdlt einen ung\ufffdltigen Wert.");
	}

	/**
	 * Only parties of a Spruchteil can be deleted; the main addressee and further-data entries
	 * cannot be removed through this method.
	 */
	public static void deleteAddress(String location, int locationIndex, int index, HttpServletRequest request) throws FlowControlException {
		Bescheid bescheid = (Bescheid) request.getSession().getAttribute("Bescheid");

		if ("parteiantrag".equalsIgnoreCase(location)) {
			bescheid.getSpruchteil(locationIndex).removeParteienAntragPartei(index);
		}else {
			throw new FlowControlException("Ung\ufffdltige Location Angabe", "Der \"location\" Parameter in der Anfrage enth\ufffdlt einen ung\ufffdltigen Wert.");
		}
	}

}
