// Stand-in for IAIK IXSIL's iaik.ixsil.util.DOMUtilsImpl: serializes DOM nodes as UTF-8 XML (JDK transformer),
// an element without XML declaration.
package iaik.ixsil.util;

import iaik.ixsil.exceptions.DOMUtilsException;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMUtilsImpl {

  public static void serializeDocument(Document doc, OutputStream out) throws DOMUtilsException {
    serialize(doc, out);
  }

  public static void serializeElement(Element element, OutputStream out) throws DOMUtilsException {
    serialize(element, out);
  }

  private static void serialize(Node node, OutputStream out) throws DOMUtilsException {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      if (node instanceof Element)
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.transform(new DOMSource(node), new StreamResult(out));
      out.flush();
    } catch (TransformerException | java.io.IOException e) {
      throw new DOMUtilsException("Cannot serialize " + node.getNodeName(), e);
    }
  }
}
