/*
 * Declares conversion of a notification part to and from a DOM element.
 */
package asit.bescheid;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @see Bescheid
 * @see Spruchteil
 */
public interface BescheidElement {
	public Element toElement(Document doc);
	public void update(Element element);
}
