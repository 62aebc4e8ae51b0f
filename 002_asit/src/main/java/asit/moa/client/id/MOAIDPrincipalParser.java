/*
 * Turns a SAML Response element from the MOA ID platform into a MOAIDPrincipal, or null. It
 * creates a principal with a fixed user name, password and empty role list, logs the serialized
 * response and records the Status/StatusCode Value. It then picks the Assertion child, collects
 * the assertions nested in its subject confirmation data and requires a given name before it reads
 * the optional fields. Last, every Attribute element is copied into the extended attribute table.
 * Any exception, including a missing node that leads to a NullPointerException, ends in a printed
 * stack trace and a null result.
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

/**
 * Parser class used to retrieve an instance of the class <code>MOAIDPrincipal</code> 
 * from an the SAMl assertion contained in the response sent by the MOA ID platform.
 */
public class MOAIDPrincipalParser {
    static Logger logger_ = Logger.getLogger(MOAIDPrincipalParser.class.getName());
    /**
     * Parses an Element containing a samp:Response and return an instance
     * of the class MOAIDPrincipal
     * @param data The SAML response sent by the MOA ID platform
     * @return An instance of the class MOAIDPrincipal, or null if no assertion
     *         or no given name is found
     */
    public static MOAIDPrincipal parse( Element data ) {

        // The realm, name and password are constants, so principals from this parser differ only
        // in the fields filled in below.
        MOAIDPrincipal principal = new MOAIDPrincipal(new MOAIDRealm(), "moaiduser", "moaidpassword", new ArrayList());
        // The prefix is taken from the response itself so the XPath steps match whatever prefix
        // the sender used; a null prefix becomes "" so the text null is never concatenated in.
        String prefix = data.getPrefix();
        if (prefix == null)
            prefix = "";
        
        try {

        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	Utils.serializeElement(data, bos);
        	logger_.debug(bos.toString());
        	
        	// The predicate [@Value] skips a StatusCode element without a Value attribute, and the
        	// status code then stays null.
        	Node statusCode = XPathAPI.selectSingleNode(data, "self::"+prefix+":Response/"+prefix+":Status/"+prefix+":StatusCode[@Value]");
        	if (statusCode != null) {
        		principal.setStatusCode(((Element) statusCode).getAttribute("Value"));
        	}
            Node assertionNode = null;
            NodeList assertionNodeList = data.getChildNodes();
            
            // Only direct children are examined and matched by local name alone; if several
            // Assertion children exist, the last one is kept.
            for (int i = 0; i<assertionNodeList.getLength(); i++) {
                if (assertionNodeList.item(i) instanceof Element) {  //ignore Whitespaces
                    Element e = (Element) assertionNodeList.item(i);
	                if ("Assertion".equals(e.getLocalName())) {
	                    assertionNode = e;
	                    principal.setSamlAssertion(e);
	                }
                }
            }
        if (assertionNode == null) {
            return(null);
        }        
        // Unlike the other queries, this one uses the literal saml: prefix, which XPathAPI
        // resolves from the namespace declarations in scope at the assertion node.
        NodeList subjectAssertionList=XPathAPI.selectNodeList(assertionNode,"saml:AttributeStatement/saml:Subject/saml:SubjectConfirmation/saml:SubjectConfirmationData/saml:Assertion");
        if (subjectAssertionList != null)
        for (int i = 0;i<subjectAssertionList.getLength();i++) {
            principal.getSubjectConfirmationAssertions().add(subjectAssertionList.item(i));
        }

        	// The assertion may use a different prefix than the Response, so later queries switch
        	// to its own prefix.
        	prefix = assertionNode.getPrefix();
        	if (prefix == null)
        		prefix = "";

			Node givenName = XPathAPI.selectSingleNode( assertionNode, "self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+prefix+":Attribute/"+
					prefix+":AttributeValue/pr:Person/pr:Name/pr:GivenName/text()" );
			// A missing given name rejects the whole response, even when the other fields are
			// present.
			if ( givenName == null )
				return(null);
			principal.setGivenName(givenName.getNodeValue());

			// Only the Identification whose Type text is 'urn:publicid:gv.at:baseid' inside the
			// PersonData attribute supplies the base id.
			Node baseid = XPathAPI.selectSingleNode( assertionNode, "self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+prefix+":Attribute[@AttributeName='PersonData']/"+
					prefix+":AttributeValue/pr:Person/pr:Identification[pr:Type/text()='urn:publicid:gv.at:baseid']/pr:Value/text()" );
			if (baseid != null) {
				principal.setBaseId(baseid.getNodeValue());
			}

			Node familyName = XPathAPI.selectSingleNode( assertionNode, "self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+prefix+":Attribute/"+
					prefix+":AttributeValue/pr:Person/pr:Name/pr:FamilyName/text()" );
			if ( familyName != null ) {
				principal.setFamilyName(familyName.getNodeValue());
			}

			Node dateOfBirth = XPathAPI.selectSingleNode( assertionNode, "self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+prefix+":Attribute/"+
					prefix+":AttributeValue/pr:Person/pr:DateOfBirth/text()" );
			if ( dateOfBirth != null ) {
				principal.setDateOfBirth(dateOfBirth.getNodeValue());
			}
			// The NameQualifier attribute and, in the next query, the element text both come from
			// the same NameIdentifier element.
			Node nameQualifier = XPathAPI.selectSingleNode( assertionNode, "self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+
					prefix+":Subject/"+prefix+":NameIdentifier[@NameQualifier]" );
			if ( nameQualifier != null ) {
				Element elem = (Element)nameQualifier;
				principal.setNameQualifier(elem.getAttribute("NameQualifier"));
			}
			Node nameIdentifier = XPathAPI.selectSingleNode( assertionNode, "self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+
					prefix+":Subject/"+prefix+":NameIdentifier[@NameQualifier]/text()" );

			if ( nameIdentifier != null ) {
				principal.setNameIdentifier(nameIdentifier.getNodeValue());
			}

			Node bkuURL = XPathAPI.selectSingleNode( assertionNode, "self::"+prefix+":Assertion/"+prefix+":AttributeStatement/"+
					prefix+":Attribute[@AttributeName=\"bkuURL\"]/"+prefix+":AttributeValue/text()" );

			if ( bkuURL != null ) {
				principal.setBkuURL(bkuURL.getNodeValue());
			}

			// The search starts at the whole response with descendant-or-self, so Attribute
			// elements inside nested subject-confirmation assertions are collected as well.
			NodeList samlAttributesList = XPathAPI.selectNodeList( data, "descendant-or-self::"+prefix+":Attribute" );
			for ( int i = 0; i < samlAttributesList.getLength(); i++ ) {
				Element samlAttributeElement = (Element)samlAttributesList.item( i );
				// Takes the first child of the first AttributeValue; if that element is absent,
				// getChildNodes is called on null and the catch below returns null.
				Node attrValueNode = XPathAPI.selectSingleNode( samlAttributeElement, prefix+":AttributeValue" ).getChildNodes().item( 0 );
				Object value = null;
				
				// A text child becomes a String and an element child is stored as the DOM node;
				// other node types or an empty value leave value null.
				if ( attrValueNode != null ) {
					if ( attrValueNode.getNodeType() == Node.TEXT_NODE )
						value = attrValueNode.getNodeValue();
					else if ( attrValueNode.getNodeType() == Node.ELEMENT_NODE )
						value = attrValueNode; 
				}
				// DOM getAttribute returns "" for a missing attribute, so the key is then built
				// from the parts that are present.
				String name = samlAttributeElement.getAttribute( "AttributeName" );
				String nameSpace = samlAttributeElement.getAttribute( "AttributeNamespace" );
				ExtendedSAMLAttribute samlAttribute = new ExtendedSAMLAttributeImpl( 
					value, name, nameSpace ); 
				principal.addExtendedSamlAttribute( samlAttribute );
			}
                      
		} catch (Exception e) {
			e.printStackTrace();
			return(null);
		}
        return( principal );
	}
}
