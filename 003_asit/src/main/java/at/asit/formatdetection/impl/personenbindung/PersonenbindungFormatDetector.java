/*
 * Recognizes XML whose document element is a SAML 1.0 Assertion. It supplies the base XML instance
 * detector with the namespace, the element names and an optional schema, and it supplies no XPath
 * expression.
 */
package at.asit.formatdetection.impl.personenbindung;

import at.asit.formatdetection.AbstractXMLInstanceFormatDetector;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import javax.xml.validation.Schema;
import javax.xml.xpath.XPathExpression;

/**
 * format detector for "personenbindung" files.
 */
public class PersonenbindungFormatDetector extends AbstractXMLInstanceFormatDetector {


	private static final String[] SCHEMATA_URIS = new String[] {
	};


	/**
	 * Static initializers run in textual order, so this block runs before SCHEMA is set. Whatever
	 * prefixing it applies to the array is therefore done before the schema is parsed.
	 */
	static
	{
		MiscUtil.prependPackagePath(PersonenbindungFormatDetector.class, SCHEMATA_URIS);
	}


	private static final Schema SCHEMA = MiscUtil.isNotEmpty(SCHEMATA_URIS) ? XMLUtil.parseSchema(PersonenbindungFormatDetector.class.getClassLoader(), SCHEMATA_URIS) : null;

	private static final String NAMESPACE_URI = "urn:oasis:names:tc:SAML:1.0:assertion";

	private static final String[] DOC_EL_LOCAL_NAMES = { "Assertion" };


	public String provideNamespaceURI()
	{
		return NAMESPACE_URI;
	}

	public Schema provideSchema()
	{
		return SCHEMA;
	}

	public String[] provideDocumentElementLocalNames()
	{
		return DOC_EL_LOCAL_NAMES;
	}

	public XPathExpression provideXPathExpression()
	{
		return null;
	}

}
