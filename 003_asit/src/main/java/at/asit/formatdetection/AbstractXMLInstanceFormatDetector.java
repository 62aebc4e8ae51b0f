/*
 * Decides whether a candidate is an XML instance of the format a subclass describes. It runs up to
 * four checks in order: root namespace, root local name, schema validation and a boolean XPath
 * test. Subclasses supply each criterion through the provide methods, and a null or empty
 * criterion skips its check. At least one of schema, namespace or XPath must still be given. Raw
 * bytes are parsed into a DOM document first, and on success the signed flag records whether the
 * document carries an XML signature.
 */
package at.asit.formatdetection;

import at.asit.formatdetection.client.FormatDetectionClientException;
import at.iaik.commons.helper.xml.XMLErrorHandler;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Format detector for xml instances.
 *
 */
public abstract class AbstractXMLInstanceFormatDetector extends AbstractFormatDetector {

	private final Logger log = Logger.getLogger(this.getClass());

	@Override
	public boolean accept(Object candidate) throws FormatDetectionClientException {
		// The candidate is recorded before the null check, so even a null or rejected candidate
		// becomes the processed data.
		this.setProcessedData(candidate);
		if ( candidate != null ) {
			// Local names alone do not count, so a subclass offering only them throws here for
			// every non-null candidate.
			if ( this.provideSchema() == null && MiscUtil.isEmpty(this.provideNamespaceURI()) && this.provideXPathExpression() == null ) {
				throw new FormatDetectionClientException("One of [ schema, namespace, xpath expression ] has to be provided by a format detector.");
			}

			if ( candidate instanceof byte[] ) {
				this.log.warn("Candidate is instance of byte[]. Should be org.w3c.dom.Document.");

				try {
					// The parsed Document replaces the raw bytes as processed data; a parse
					// failure rejects the candidate instead of throwing.
					candidate = XMLUtil.parseXML((byte[]) candidate);
					this.setProcessedData(candidate);
				} catch (XMLException e) {
					this.log.warn(e.getMessage());

					return false;
				}
			}

			if ( candidate instanceof Document ) {
				Document document = (Document) candidate;

				// An empty expected namespace never rejects, whether or not the root is bound. A
				// non-empty one rejects a root with no namespace, because the final branch fires.
				if(this.provideNamespaceURI() != null)
				{
					if(MiscUtil.areAllNotEmpty(new String[]{this.provideNamespaceURI(), document.getDocumentElement().getNamespaceURI()}))
					{
						this.log.debug("Testing document namespace uri (\"" + document.getDocumentElement().getNamespaceURI() + "\")...");
						if(!this.provideNamespaceURI().equals(document.getDocumentElement().getNamespaceURI()))
						{
							this.log.debug("failed");
							return false;
						}
						this.log.debug("passed");
					}else if("".equals(this.provideNamespaceURI()) && MiscUtil.isEmpty(document.getDocumentElement().getNamespaceURI()))
					{
						this.log.debug("Document root is not bound to any namespace.");
					}else if(MiscUtil.isNotEmpty(this.provideNamespaceURI()))
					{
						this.log.debug("Document root is not bound to the expected namespace; failed");
						return false;
					}
				}

				String[] doctypes = this.provideDocumentElementLocalNames();
				// Without a local name, for example from a parse that is not namespace-aware, the
				// name test is skipped rather than failed.
				String xmlDocumentElementLocalName = document.getDocumentElement().getLocalName();
				if(MiscUtil.isNotEmpty(doctypes) && MiscUtil.isNotEmpty(xmlDocumentElementLocalName))
				{
					log.debug("Testing document local name (\""+ xmlDocumentElementLocalName +"\")...");
					if(!MiscUtil.in(xmlDocumentElementLocalName, doctypes))
					{
						log.debug("failed");
						return false;
					}
					log.debug("passed");
				}


				if ( this.provideSchema() != null ) {
					XMLErrorHandler errorHandler = new XMLErrorHandler(Level.ERROR);
					log.debug("Testing against schema...");
					// Validation problems are reported to the error handler, and only a false
					// result rejects.
					if ( ! XMLUtil.validateXML(new DOMSource(document), this.provideSchema(), errorHandler) ) {
						log.debug("failed");
						return false;
					}
					log.debug("passed");
				}

				if ( this.provideXPathExpression() != null ) {
					log.debug("Testing against XPATH expression...");
					try {
						// The root element is the evaluation context, and any evaluation exception
						// counts as a rejection.
						final boolean result = ((Boolean)this.provideXPathExpression().evaluate(document.getDocumentElement(), XPathConstants.BOOLEAN)).booleanValue();
						if ( !result ) {
							log.debug("failed");
							return false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						log.debug("failed");
						return false;
					}
					log.debug("passed");
				}

				this.setSigned(XMLUtil.isXMLdsigSigned(document));
				return true;
			} else {
				this.log.warn("Candidate is not instance of org.w3c.dom.Document.");
			}
		} else {
			this.log.warn("Candidate is null.");
		}

		// Reached for null candidates and for candidates that are neither a Document nor parseable
		// bytes.
		return false;
	}

	/**
	 * Provide schema to validate against.
	 * @return Schema or null.
	 */
	public abstract Schema provideSchema();
	/**
	 * Provide namespace uri to test against.
	 * @return Namespace uri.
	 */
	public abstract String provideNamespaceURI();
	/**
	 * Provide the allowed local names of the document element.
	 * @return Document element local names.
	 */
	public abstract String[] provideDocumentElementLocalNames();

	/**
	 * Provide XPath expression to test against.
	 * @return XPathExpression or null.
	 */
	public abstract XPathExpression provideXPathExpression();
}
