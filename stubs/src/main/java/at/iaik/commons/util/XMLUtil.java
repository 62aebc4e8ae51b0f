/*
 * Stand-in for IAIK's at.iaik.commons.util.XMLUtil: namespace aware parsing (external
 * entities off), schema loading and validation with the JDK's JAXP.
 */
package at.iaik.commons.util;

import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.helper.xml.XMLErrorHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class XMLUtil {

  public static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

  /** ETSI XAdES namespaces whose SigningTime is recognized. */
  private static final String[] ETSI_NS = { "http://uri.etsi.org/01903/v1.1.1#", "http://uri.etsi.org/01903/v1.3.2#" };

  private static final Logger log = Logger.getLogger(XMLUtil.class);

  private XMLUtil() {
  }

  public static Document parseXML(byte[] data) throws XMLException {
    return parseXML(data, null, null);
  }

  public static Document parseXML(byte[] data, Schema schema, XMLErrorHandler errorHandler) throws XMLException {
    if (data == null) {
      throw new XMLException("No XML data.");
    }
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      dbf.setExpandEntityReferences(false);
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      if (schema != null) {
        dbf.setSchema(schema);
      }
      DocumentBuilder db = dbf.newDocumentBuilder();
      if (errorHandler != null) {
        db.setErrorHandler(errorHandler);
      } else {
        db.setErrorHandler(new XMLErrorHandler(org.apache.log4j.Level.ERROR));
      }
      return db.parse(new ByteArrayInputStream(data));
    } catch (ParserConfigurationException e) {
      throw new XMLException(e.getMessage(), e);
    } catch (SAXException e) {
      throw new XMLException("Unable to parse XML: " + e.getMessage(), e);
    } catch (IOException e) {
      throw new XMLException("Unable to read XML: " + e.getMessage(), e);
    }
  }

  public static Schema parseSchema(byte[] xsd) throws XMLException {
    try {
      return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(
          new StreamSource(new ByteArrayInputStream(xsd)));
    } catch (SAXException e) {
      throw new XMLException("Unable to parse schema: " + e.getMessage(), e);
    }
  }

  /** Loads the schemata of the given class path resources into one Schema. */
  public static Schema parseSchema(ClassLoader cl, String[] resources) {
    Source[] sources = new Source[resources.length];
    for (int i = 0; i < resources.length; i++) {
      URL url = cl.getResource(resources[i]);
      if (url == null) {
        throw new IllegalArgumentException("Schema \"" + resources[i] + "\" not found.");
      }
      sources[i] = new StreamSource(url.toExternalForm());
    }
    try {
      return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(sources);
    } catch (SAXException e) {
      throw new IllegalArgumentException("Unable to parse schemata: " + e.getMessage(), e);
    }
  }

  public static boolean validateXML(DOMSource source, Schema schema, XMLErrorHandler errorHandler) {
    try {
      Validator validator = schema.newValidator();
      if (errorHandler != null) {
        validator.setErrorHandler(errorHandler);
      }
      validator.validate(source);
      return true;
    } catch (SAXException e) {
      log.debug("Validation failed: " + e.getMessage());
      return false;
    } catch (IOException e) {
      log.debug("Validation failed: " + e.getMessage());
      return false;
    }
  }

  /** True if the document holds an XMLDSig Signature element. */
  public static boolean isXMLdsigSigned(Document doc) {
    return doc.getElementsByTagNameNS(XMLDSIG_NS, "Signature").getLength() > 0;
  }

  public static NodeList evaluateXPathExpression(Document doc, NamespaceContextImpl namespaces, String expression) {
    try {
      javax.xml.xpath.XPath xpath = XPathFactory.newInstance().newXPath();
      xpath.setNamespaceContext(namespaces);
      return (NodeList) xpath.evaluate(expression, doc, XPathConstants.NODESET);
    } catch (XPathExpressionException e) {
      throw new IllegalArgumentException("Invalid XPath expression \"" + expression + "\": " + e.getMessage(), e);
    }
  }

  /**
   * The ETSI (XAdES) SigningTime in the signed properties of the given dsig:Signature.
   * @param ignoreErrors return null instead of failing on a malformed value
   * @return the signing time or null if there is none
   */
  public static Date getETSISigningTimeFromSignaturNode(Node signature, boolean ignoreErrors) {
    if (!(signature instanceof Element)) {
      return null;
    }
    for (String ns : ETSI_NS) {
      NodeList times = ((Element) signature).getElementsByTagNameNS(ns, "SigningTime");
      if (times.getLength() > 0) {
        try {
          return DateTimeUtil.parseXMLDateTimeString(times.item(0).getTextContent());
        } catch (ParseException e) {
          if (!ignoreErrors) {
            throw new IllegalArgumentException("Malformed SigningTime \"" + times.item(0).getTextContent() + "\".");
          }
          return null;
        }
      }
    }
    return null;
  }

  private static String serialize(Node node, boolean indent, String encoding) throws TransformerException {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, encoding);
    if (indent) {
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    }
    StringWriter w = new StringWriter();
    t.transform(new DOMSource(node), new StreamResult(w));
    return w.toString();
  }

  public static String toString(Document doc) {
    return toString(doc.getDocumentElement());
  }

  public static String toString(Element element) {
    try {
      return serialize(element, false, "UTF-8");
    } catch (TransformerException e) {
      throw new IllegalStateException("Unable to serialize XML: " + e.getMessage(), e);
    }
  }

  /** The XML indented; the text as given if it cannot be parsed. */
  public static String prettyPrintXML(String xml, String encoding) {
    try {
      return serialize(parseXML(xml.getBytes(encoding)), true, encoding);
    } catch (Exception e) {
      log.debug("Unable to pretty print XML: " + e.getMessage());
      return xml;
    }
  }
}
