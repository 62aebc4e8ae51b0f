/*
 * Converts a SAML response element into a principal. It records the status code and picks the
 * response's Assertion child. From that assertion it reads person data, the name identifier and
 * the BKU URL with XPath, then collects every Attribute as an extended attribute. The principal
 * starts with a fixed realm and placeholder credentials. The result is null if there is no
 * Assertion child, if there is no given name, or if any exception occurs. XPathAPI resolves
 * prefixes from the namespace declarations in scope at the context node.
 */
package asit.moa.client.id;

import asit.common.Utils;
import asit.moa.moaid.MOAIDRealm;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MOAIDPrincipalParser {

	static Logger logger_= Logger.getLogger(MOAIDPrincipalParser.class);
	
	public static MOAIDPrincipal parse(Element data) {				
		MOAIDPrincipal principal = new MOAIDPrincipal(new MOAIDRealm(),"moaiduser", "moaidpassword", new ArrayList());
		// The expressions use the element's own prefix, so the response may bind the SAML protocol
		// namespace to any prefix.
		String prefix = data.getPrefix()==null ? "" : data.getPrefix(); 
		try {
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    Utils.serializeElement(data, bos);
			logger_.debug(bos.toString());
			Node statusCode = XPathAPI.selectSingleNode(data,
					"self::"+prefix+":Response/"+prefix+":Status/"+prefix+":StatusCode[@Value]");
			if (statusCode!=null) {
				principal.setStatusCode(((Element)statusCode).getAttribute("Value"));
			}
			NodeList assertionNodeList = data.getChildNodes();
			Node assertionNode = null;
			// Only direct children are scanned; if several are named Assertion, the last one is
			// kept and stored as the principal's assertion.
			for (int i=0; i<assertionNodeList.getLength(); i++) {
				if (assertionNodeList.item(i) instanceof Element) {
					Element e = (Element)assertionNodeList.item(i);
					if ("Assertion".equals(e.getLocalName())) {
						assertionNode = (Element)e;
						principal.setSamlAssertion((Element)e);
					}
				}
			}
			if (assertionNode == null) {
				return null;
			}

			// Uses the literal "saml" prefix, not the detected one; any nested assertions found
			// are appended to the principal's list.
			NodeList subjectAssertionList = XPathAPI.selectNodeList(assertionNode,
					"saml:AttributeStatement/saml:Subject/saml:SubjectConfirmation/saml:SubjectConfirmationData/saml:Assertion");
			if (subjectAssertionList!=null) {
				for (int i=0; i<subjectAssertionList.getLength(); i++) {
					principal.getSubjectConfirmationAssertions().add(subjectAssertionList.item(i));
				}
			}
			
			// The assertion may use a different prefix than the response, so the prefix is read
			// again before the attribute lookups.
			prefix = assertionNode.getPrefix()==null ? "" : assertionNode.getPrefix();
			   
			Node n1 = XPathAPI.selectSingleNode(assertionNode,
					"self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+prefix+":Attribute/"+ prefix+":AttributeValue/pr:Person/pr:Name/pr:GivenName/text()");
			// The given name is the one mandatory field: without it the whole result is null,
			// while the later fields are simply left unset when missing.
			if(n1 == null)
				return null;
			principal.setGivenName(n1.getNodeValue());
			// The base id comes only from the PersonData attribute's Identification whose Type is
			// the baseid URN.
			n1 = XPathAPI.selectSingleNode(assertionNode,
					"self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+prefix+":Attribute" +
							"[@AttributeName='PersonData']/"+prefix+
							":AttributeValue/pr:Person/pr:Identification" +
							"[pr:Type/text()='urn:publicid:gv.at:baseid']/pr:Value/text()");
			if(n1 != null)
				principal.setBaseId(n1.getNodeValue());

			n1 = XPathAPI.selectSingleNode(assertionNode,
					"self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+prefix+":Attribute/"+ prefix+":AttributeValue/pr:Person/pr:Name/pr:FamilyName/text()");
			if(n1 != null)
				principal.setFamilyName(n1.getNodeValue());
			n1 = XPathAPI.selectSingleNode(assertionNode,
					"self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+prefix+":Attribute/"+ prefix+":AttributeValue/pr:Person/pr:DateOfBirth/text()");
			if(n1 != null)
				principal.setDateOfBirth(n1.getNodeValue());				
			n1 = XPathAPI.selectSingleNode(assertionNode,
					"self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+prefix+":Subject/"+prefix+":NameIdentifier[@NameQualifier]");
			if(n1 != null) {
				Element elem = (Element)n1;
				principal.setNameQualifier(elem.getAttribute("NameQualifier"));
			}
			n1 = XPathAPI.selectSingleNode(assertionNode,
					"self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+prefix+":Subject/"+prefix+":NameIdentifier[@NameQualifier]/text()");
			if(n1 != null) {
				principal.setNameIdentifier(n1.getNodeValue());
			}
			n1 = XPathAPI.selectSingleNode(assertionNode,
					"self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+prefix+":Attribute[@AttributeName=\"bkuURL\"]/"+prefix+":AttributeValue/text()");
			if(n1 != null) {
				principal.setBkuURL(n1.getNodeValue());
			}

			// Searches from the response root with the assertion's prefix, so every Attribute
			// element becomes an extended attribute, including those already read above.
			NodeList	samlAttributesList = org.apache.xpath.XPathAPI.selectNodeList(data, "descendant-or-self::"+prefix+":Attribute");
			for (int i=0;i<samlAttributesList.getLength(); i++) {
				Element samlAttributeElement = (Element)samlAttributesList.item(i);
				// The value is the first child of the first AttributeValue: a text node becomes a
				// String, an element is kept as the node itself, and anything else leaves the
				// value null.
				Node attrValueNode = XPathAPI.selectSingleNode(samlAttributeElement, prefix+":AttributeValue").getChildNodes().item(0);
				Object 	value = null; 
				if (attrValueNode!=null) {
					if (attrValueNode.getNodeType()==Node.TEXT_NODE) {
						value = attrValueNode.getNodeValue();
					} else if (attrValueNode.getNodeType()==Node.ELEMENT_NODE) {
						value = attrValueNode;
					}
				}
				String name = samlAttributeElement.getAttribute("AttributeName");
				String nameSpace = samlAttributeElement.getAttribute("AttributeNamespace");			
				ExtendedSAMLAttribute samlAttribute = new ExtendedSAMLAttributeImpl(value, name, nameSpace);
				principal.addExtendedSamlAttribute(samlAttribute);
			}
		} catch (Exception e) {
			// Every failure, including XPath and cast errors, is printed and reaches the caller
			// only as a null result.
			e.printStackTrace();
			return null;
		}
		return principal;
	}
}
