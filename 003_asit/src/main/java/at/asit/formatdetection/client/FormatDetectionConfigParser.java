/*
 * Turns a format-detection configuration DOM into a tree of FormatDetector objects. parse checks
 * the namespace, finds the first FormatDetector under the FormatDetectionConfiguration root and
 * hands it to parseFormatDetector. That method reads the class name, names, version and id,
 * instantiates the class reflectively, then recurses into nested FormatDetector elements and links
 * each child to its parent. One AssureUnique instance is passed through the whole recursion, so
 * ids must be unique across the tree. When debug logging is on, toString and toBuffer render the
 * finished tree as an indented listing.
 */
package at.asit.formatdetection.client;

import at.asit.formatdetection.FormatDetector;
import at.asit.verifysignaturetool.util.VerificationUtil;
import at.iaik.commons.helper.AssureUnique;
import at.iaik.commons.helper.AssureUniqueException;
import at.iaik.commons.util.MiscUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser for Format Detection Configuration.
 */
public final class FormatDetectionConfigParser {
  public static final String NAMESPACE_URI = "http://reference.e-government.gv.at/namespace/formatdetectionconfig/20060914#";
  private static final String ELEMENT_FULLNAME = "FullName";
  private static final String ELEMENT_SHORTNAME = "ShortName";
  private static final String ELEMENT_VERSION = "Version";
  private static final String ELEMENT_CLASS = "Class";
  private static final String ELEMENT_FDC = "FormatDetectionConfiguration";
  private static final String ELEMENT_FD = "FormatDetector";
  private static final String ATTRIBUTE_ID = "id";

  private static final Logger log = Logger.getLogger(FormatDetectionConfigParser.class);

  private FormatDetectionConfigParser() {
  }

  /**
   * Returns the trimmed value of the given attribute of the format detector element.
   */
  private static String parseFormatDetectorAttribute(String attributeName, Node formatDetectorNode, AssureUnique assureUnique) {
    // Returns null when the node is absent or not an element; a missing attribute yields the empty
    // string that DOM getAttribute returns, not null.
    String attributeValue = null;
    if ((formatDetectorNode != null) && (formatDetectorNode.getNodeType() == Node.ELEMENT_NODE)) {
      Element element = (Element) formatDetectorNode;
      attributeValue = element.getAttribute(attributeName);

      if (attributeValue != null) {
        attributeValue = attributeValue.trim();
      }
    }
    return attributeValue;
  }

  /**
   * Returns the trimmed text content of the given child element of the format detector element.
   */
  private static String parseFormatDetectorTextNode(String tagName, Node formatDetectorNode, Node namespaceNode, AssureUnique assureUnique) throws TransformerException, FormatDetectionConfigurationException {
    String result = null;
    // The hard-coded cfg prefix is resolved against namespaceNode's declarations, so these lookups
    // only work when the document element binds cfg to the configuration namespace. Only the first
    // text node is read: a missing element gives null, and whitespace-only content gives an empty
    // string.
    Node node = XPathAPI.selectSingleNode(formatDetectorNode, "cfg:" + tagName + "/text()", namespaceNode);

    if ((node != null) && (node.getNodeType() == Node.TEXT_NODE)) {
      result = node.getNodeValue();

      if (result != null) {
        result = result.trim();

        // values must not contain a comma
        if (StringUtils.contains(result, ",")) {
          throw new FormatDetectionConfigurationException("Formatdetector id-Attribute (\"" + result + "\") must not contain \",\".");
        }
      }
    }

    return result;
  }

  /**
   * Loads the implementing class declared for the format detector.
   */
  private static Class parseFormatDetectorClass(Node formatDetectorNode, Node namespaceNode, AssureUnique assureUnique) throws TransformerException, FormatDetectionConfigurationException {
    // A missing or blank Class element and an unloadable class both end in
    // FormatDetectionConfigurationException, so any value returned is non-null. Class.forName
    // resolves the name with this class's defining loader.
    Class clazz = null;
    String className = parseFormatDetectorTextNode(FormatDetectionConfigParser.ELEMENT_CLASS, formatDetectorNode, namespaceNode, assureUnique);
    if (MiscUtil.isNotEmpty(className)) {
      try {
        clazz = Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new FormatDetectionConfigurationException("Declared implementation of FormatDetector \"" + className + "\" not found.");
      }
    } else {
      throw new FormatDetectionConfigurationException("Implementing class has to be declared.");
    }

    return clazz;
  }

  /**
   * Parses a FormatDetector from a DOM tree. The provided Node has to be a Node representing a DOM tree
   * of a FormatDetector.
   *
   * @param formatDetectorNode   represents a FormatDetector
   * @param namespaceNode        the namespace declaration of the document
   * @param assureUnique         mandatory for uniqueness checks
   * @return                                        the parsed FormatDetector
   * @throws TransformerException
   * @throws FormatDetectionConfigurationException
   */
  private static FormatDetector parseFormatDetector(Node formatDetectorNode, Node namespaceNode, AssureUnique assureUnique) throws TransformerException, FormatDetectionConfigurationException {
    // Class resolution comes first, so a bad Class element is reported before any id check or
    // instantiation.
    Class clazz = parseFormatDetectorClass(formatDetectorNode, namespaceNode, assureUnique); //throws Exception if class not found
    String fullName = parseFormatDetectorTextNode(ELEMENT_FULLNAME, formatDetectorNode, namespaceNode, assureUnique);
    String shortName = parseFormatDetectorTextNode(ELEMENT_SHORTNAME, formatDetectorNode, namespaceNode, assureUnique);
    String version = parseFormatDetectorTextNode(ELEMENT_VERSION, formatDetectorNode, namespaceNode, assureUnique);
    String id = parseFormatDetectorAttribute(ATTRIBUTE_ID, formatDetectorNode, assureUnique);

    // check for uniqueness
    try {
      // Registration under the single key "id" uses the tree-wide AssureUnique, so a duplicate
      // anywhere in the configuration, not only among siblings, aborts parsing.
      assureUnique.register("id", id);
    } catch (AssureUniqueException ex) {
      log.warn("Attribute id=\"" + id + "\" of configuration for format detector \"" + clazz + "\" is not unique.");
      throw new FormatDetectionConfigurationException("Attribute id=\"" + id + "\" of configuration for format detector \"" + clazz + "\" is not unique.");
    }

    /* create format detector */
    FormatDetector formatDetector;
    try {
      // newInstance needs an accessible no-argument constructor; otherwise the
      // InstantiationException or IllegalAccessException is wrapped below. The type check rejects
      // classes that load but do not implement FormatDetector.
      Object fmObj = clazz.newInstance();
      if (!(fmObj instanceof FormatDetector)) {
        throw new FormatDetectionConfigurationException("Declared class does not implement " + FormatDetector.class.getName());
      }
      formatDetector = (FormatDetector) fmObj;
    } catch (InstantiationException e) {
      throw new FormatDetectionConfigurationException(e.getMessage(), e);
    } catch (IllegalAccessException e) {
      throw new FormatDetectionConfigurationException(e.getMessage(), e);
    }

    formatDetector.setFullName(fullName);
    formatDetector.setShortName(shortName);
    formatDetector.setId(id);
    formatDetector.setVersion(version);
    log.debug("Parser found FormatDetector: " + formatDetector);

    // The relative cfg:FormatDetector step selects only direct child elements; deeper levels are
    // handled by the recursive call.
    NodeList childFormatDetectors = XPathAPI.selectNodeList(formatDetectorNode, "cfg:FormatDetector", namespaceNode);
    // setChildren is called only when there is at least one child, so a leaf detector never
    // receives a list from this parser.
    if (childFormatDetectors.getLength() > 0) {
      formatDetector.setChildren(new ArrayList<FormatDetector>());
    }

    for (int i = 0; i < childFormatDetectors.getLength(); i++) {
      Node childFormatDetectorNode = childFormatDetectors.item(i);
      if (childFormatDetectorNode.getNodeType() == Node.ELEMENT_NODE) {
        // Children are parsed depth-first in document order and appended in that order; each is
        // linked back through setParent after it is fully built.
        FormatDetector childFormatDetector = parseFormatDetector(childFormatDetectorNode, namespaceNode, assureUnique);
        formatDetector.getChildren().add(childFormatDetector);
        childFormatDetector.setParent(formatDetector);
      }
    }

    return formatDetector;
  }

  /**
   * Parses an entire FormatDetector-configuration. Returns the root FormatDetector.
   *
   * @param config                           the parsed configuration document
   * @return                                       Root FormatDetector
   * @throws FormatDetectionConfigurationException
   */
  protected static FormatDetector parse(Document config) throws FormatDetectionConfigurationException {
    if (config == null) {
      throw new FormatDetectionConfigurationException("Provided document must not be null.");
    }

    if (!NAMESPACE_URI.equals(config.getDocumentElement().getNamespaceURI())) {
      throw new FormatDetectionConfigurationException("Namespace \"" + NAMESPACE_URI + "\" expected.");
    }

    // The document element serves as the namespace context for every XPath query, so its prefix
    // declarations decide how both the root query and the cfg-prefixed child queries resolve.
    final Node namespaceNode = config.getDocumentElement();

    FormatDetector rootFormatDetector = null;
    try {
      // Built from the document element's own prefix; for prefix cfg this is
      // "/cfg:FormatDetectionConfiguration/cfg:FormatDetector". selectSingleNode returns only the
      // first match, so further top-level FormatDetector siblings are not parsed.
      String xpathQuery = "/" +
          namespaceNode.getPrefix() +
          ":" +
          ELEMENT_FDC +
          "/" +
          namespaceNode.getPrefix() +
          ":" +
          ELEMENT_FD;

      Node rootFormatDetectorNode = XPathAPI.selectSingleNode(config.getDocumentElement(), xpathQuery, namespaceNode);
      if (rootFormatDetectorNode == null) {
        throw new FormatDetectionConfigurationException("There has to be at least one single FormatDetector.");
      }

      if (rootFormatDetectorNode.getNodeType() == Node.ELEMENT_NODE) {
        // A fresh AssureUnique per call means ids are checked within one configuration only.
        rootFormatDetector = parseFormatDetector(rootFormatDetectorNode, namespaceNode, new AssureUnique());
      }

      if (log.isDebugEnabled()) {
        log.debug("Formatdetectors successfully parsed.");
        log.debug("Available detectors:\n" + toString(rootFormatDetector));
      }
    } catch (TransformerException e) {
      e.printStackTrace();
      throw new FormatDetectionConfigurationException(e.getMessage(), e);
    }


    return rootFormatDetector;
  }

  private static String toString(FormatDetector rootFormatDetector) {
    StringBuffer buffer = new StringBuffer();

    toBuffer(rootFormatDetector, buffer, new StringBuffer());

    return buffer.toString();
  }

  /**
   * Writes fd and then its descendants depth-first, one per line, with a newline before every line
   * except the root's, which is the only line written with an empty indent. The shared indent
   * buffer grows by three spaces before the children and is cut back afterwards, so siblings line
   * up. If root A has child B and B has child C, and they render as A, B and C, the output is "A\n
   * B\n      C".
   */
  private static StringBuffer toBuffer(FormatDetector fd, StringBuffer buffer, StringBuffer indent) {
    buffer.append(indent.length() != 0 ? "\n" : "").append(indent).append(VerificationUtil.getDocTypeString(fd));

    List<FormatDetector> children = fd.getChildren();
    if (MiscUtil.isNotEmpty(children)) {
      Iterator<FormatDetector> it = children.iterator();
      indent.append("   ");

      while (it.hasNext()) {
        toBuffer(it.next(), buffer, indent);

        if (it.hasNext()) {
          buffer.append("");
        }
      }

      indent.setLength(indent.length() - 3);
    }

    return buffer;
  }

}
