/*
 * Stand-in for IAIK's at.iaik.commons.util.XMLUtil: namespace aware parsing (external
 * entities off), schema loading and validation with the JDK's JAXP.
 */
package at.iaik.commons.util;

import at.iaik.commons.helper.xml.XMLErrorHandler;
import at.iaik.commons.parser.ISO8601DateTimeParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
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

  /** The nodes the XPath expression selects from node, its prefixes bound by ns. */
  public static NodeList evaluateXPathExpression(Node node, NamespaceContext ns, String expression) {
    XPath xpath = XPathFactory.newInstance().newXPath();
    xpath.setNamespaceContext(ns);
    try {
      return (NodeList) xpath.evaluate(expression, node, XPathConstants.NODESET);
    } catch (XPathExpressionException e) {
      throw new IllegalArgumentException("Invalid XPath expression \"" + expression + "\": " + e.getMessage(), e);
    }
  }

  /**
   * The XAdES etsi:SigningTime (any version of the ETSI namespace) of the signature, null if
   * it has none or none that parses.
   * @param trim trim the value first
   */
  public static Date getETSISigningTimeFromSignaturNode(Node signatureNode, boolean trim) {
    NodeList times = ((Element) signatureNode).getElementsByTagNameNS("*", "SigningTime");
    for (int i = 0; i < times.getLength(); i++) {
      String ns = times.item(i).getNamespaceURI();
      if (ns != null && ns.startsWith("http://uri.etsi.org/01903/")) {
        try {
          return ISO8601DateTimeParser.parse(times.item(i).getTextContent(), trim,
              new ISO8601DateTimeParser.Type[] { ISO8601DateTimeParser.Type.dateTime });
        } catch (ParseException e) {
          log.debug("Invalid signing time: " + e.getMessage());
        }
      }
    }
    return null;
  }
}
