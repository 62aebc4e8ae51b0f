/*
 * Declares the settings of one signature in a request. The data objects to sign can be set all at
 * once or added one by one. The document the signature goes into can be given as an element with
 * XPath and position, as child nodes, as Base64 bytes or as a location reference, with extra
 * namespaces. toElement renders the whole into a target document.
 */
package asit.moa.client.sign;

import asit.moa.client.exception.ClientException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One signature of a MOA-SS signature request (moa:SingleSignatureInfo).
 */
public interface SingleSignatureInfo {

	void setReferences(SignReference[] references);

	void addReference(SignReference reference);

	void setIsSecurityLayerConform(boolean isConform);

	void setDocumentToEmbed(Element doc, String xPath, int position);

	void setDocumentToEmbed(Element element);

	void setDocumentToEmbed(NodeList childNodes);

	void setDocumentToEmbedBase64(byte[] document);

	void setDocumentToEmbedLocRefContent(String location);

	void addDocumentToEmbedNamespace(String prefix, String uri);

	void setEnvironmentReference(String reference);

	void setSignatureLocation(String xpath, int position);

	Element toElement(Document doc) throws ClientException;
}
