package asit.moa.client.status;

import asit.moa.client.AbstractClient;
import asit.moa.client.exception.ClientException;

import java.text.SimpleDateFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The answer of the MOA-ZS status service (asit.moa.moazs.MOAZSStatusService)
 * for one MZS delivery id: ns1:StatusResponse with a ns1:Success or ns1:Error
 * child.
 */
public abstract class StatusResponse {

	public static final String NS = "http://reference.e-government.gv.at/namespace/moazs10/app2mzs#";

	/** xsd:dateTime as written to and read from ns1:TimeStamp. */
	static SimpleDateFormat dateTimeFormat() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	}

	/** "Success" or "Error". */
	public abstract String getType();

	public abstract Element getElement() throws ClientException;

	/**
	 * Creates the ns1:StatusResponse element and its child named by getType().
	 * 
	 * @return the child
	 */
	protected Element createTypeElement() throws ClientException {
		Document doc = AbstractClient.createNewDocument();
		Element root = doc.createElementNS(NS, "ns1:StatusResponse");
		root.setAttribute("xmlns:ns1", NS);
		doc.appendChild(root);
		Element type = doc.createElementNS(NS, "ns1:" + getType());
		root.appendChild(type);
		return type;
	}

	/** Adds ns1:name with the value as text, unless the value is null. */
	protected static void addValue(Element parent, String name, String value) {
		if (value != null) {
			Element e = parent.getOwnerDocument().createElementNS(NS, "ns1:" + name);
			e.appendChild(parent.getOwnerDocument().createTextNode(value));
			parent.appendChild(e);
		}
	}

	/** The text of the child element with the local name, or null. */
	static String getValue(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getLocalName())) {
				return n.getTextContent();
			}
		}
		return null;
	}
}
