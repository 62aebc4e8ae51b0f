/*
 * Issuer element of a notice; converting it to XML returns null, and updating does nothing.
 */
package asit.bescheid;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Aussteller implements BescheidElement {

	@Override
	public Element toElement(Document doc) {
		// not supported
		return null;
	}

	@Override
	public void update(Element el) {
		// not implemented
	}

}
