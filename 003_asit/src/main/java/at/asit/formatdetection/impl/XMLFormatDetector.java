package at.asit.formatdetection.impl;

import at.asit.formatdetection.AbstractFormatDetector;
import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Format detector for well-formed XML. The parsed document is handed on to the XML instance detectors; it is
 * signed if it holds an XML signature.
 */
public class XMLFormatDetector extends AbstractFormatDetector {

	private final Logger log = Logger.getLogger(this.getClass());

	public boolean accept(Object candidate) {
		if (!(candidate instanceof byte[])) {
			return false;
		}
		try {
			Document document = XMLUtil.parseXML((byte[]) candidate);
			this.setProcessedData(document);
			this.setSigned(XMLUtil.isXMLdsigSigned(document));
			return true;
		} catch (XMLException e) {
			log.debug("Not well-formed XML: " + e.getMessage());
			return false;
		}
	}

}
