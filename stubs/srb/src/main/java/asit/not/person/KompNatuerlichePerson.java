// Stand-in for the notification library's asit.not.person.KompNatuerlichePerson: a natural person
// (p:KompakteNatuerlichePerson), as the asit library's KompNatuerlichePerson writes it.
package asit.not.person;

import asit.not.template.DefaultTextElementFactory;

public class KompNatuerlichePerson extends asit.moa.client.deliver.address.KompNatuerlichePerson {

	protected DefaultTextElementFactory textElementFactory_ = null;

	public void setVorname(String vorname) {
		setPVorname(vorname);
	}

	public void setFamilienname(String familienname) {
		setPFamilienname(familienname);
	}

	public void setTextElementFactory(DefaultTextElementFactory textElementFactory) {
		textElementFactory_ = textElementFactory;
	}
}
