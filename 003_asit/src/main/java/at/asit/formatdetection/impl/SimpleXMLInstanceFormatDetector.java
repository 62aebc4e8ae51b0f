package at.asit.formatdetection.impl;

import at.asit.formatdetection.AbstractXMLInstanceFormatDetector;

import javax.xml.validation.Schema;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * XML instance format detector given by the namespace and local names of the document element and an optional
 * XPath test (evaluated on the document element), without schema.
 */
public abstract class SimpleXMLInstanceFormatDetector extends AbstractXMLInstanceFormatDetector {

	private final String namespaceURI;
	private final String[] documentElementLocalNames;
	private final XPathExpression xpathExpression;

	protected SimpleXMLInstanceFormatDetector(String namespaceURI, String[] documentElementLocalNames, String xpath) {
		this.namespaceURI = namespaceURI;
		this.documentElementLocalNames = documentElementLocalNames;
		try {
			// Compiled once here; a null xpath means the document element is not tested further.
			this.xpathExpression = xpath == null ? null : XPathFactory.newInstance().newXPath().compile(xpath);
		} catch (XPathExpressionException e) {
			// An invalid expression fails construction, with the expression as the message.
			throw new IllegalArgumentException(xpath, e);
		}
	}

	public Schema provideSchema() {
		// No schema, so instances are recognised without validation.
		return null;
	}

	public String provideNamespaceURI() {
		return namespaceURI;
	}

	public String[] provideDocumentElementLocalNames() {
		return documentElementLocalNames;
	}

	public XPathExpression provideXPathExpression() {
		return xpathExpression;
	}

}
