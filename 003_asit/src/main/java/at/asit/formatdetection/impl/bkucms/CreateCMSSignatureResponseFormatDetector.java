/*
 * Adds a signed check to the XML instance match for CreateCMSSignatureResponse in the
 * Security-Layer namespace: an accepted document counts as signed if any CMSSignature element is
 * present.
 */
package at.asit.formatdetection.impl.bkucms;

import at.asit.formatdetection.client.FormatDetectionClientException;
import at.asit.formatdetection.impl.SimpleXMLInstanceFormatDetector;
import org.w3c.dom.Document;

/**
 * Format detector for Security-Layer 1.1 CreateCMSSignatureResponses. It is signed if it holds a CMS signature.
 */
public class CreateCMSSignatureResponseFormatDetector extends SimpleXMLInstanceFormatDetector {

	private static final String NAMESPACE_URI = "http://www.buergerkarte.at/namespaces/securitylayer/20020831#";

	public CreateCMSSignatureResponseFormatDetector() {
		super(NAMESPACE_URI, new String[] { "CreateCMSSignatureResponse" }, null);
	}

	@Override
	public boolean accept(Object candidate) throws FormatDetectionClientException {
		// The cast below relies on the parent's accept having stored the parsed Document as
		// processed data.
		if (!super.accept(candidate)) {
			return false;
		}
		Document document = (Document) this.getProcessedData();
		// Searches the whole tree by namespace and local name, so a CMSSignature at any depth
		// counts.
		this.setSigned(document.getElementsByTagNameNS(NAMESPACE_URI, "CMSSignature").getLength() > 0);
		return true;
	}

}
