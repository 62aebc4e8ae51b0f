/*
 * Builds a MOA SS create-signature request that embeds the given document and signs it with an
 * enveloped signature, then returns the signed result as an Element. The insertion point is
 * addressed by an XPath to the root element, qualified by a namespace prefix that is bound in the
 * request, and the signature goes after the root's existing children. Client and request errors
 * are rethrown as MOAException, which the method does not declare.
 */
package at.asit.verifysignaturetool.webservice.utils;

import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;
import asit.moa.client.sign.CreateSignatureClient;
import asit.moa.client.sign.MetaInfo;
import asit.moa.client.sign.SignReference;
import asit.moa.client.sign.SingleSignatureInfo;

import asit.moa.client.ClientFactory;
import at.iaik.commons.moa.MOAException;
import at.iaik.commons.moa.profile.MOASSProfile;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplEnvelopedSignature;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utility to sign a document w/ MOA SS.
 */
public class MOASigningClient {

	private static Logger log = Logger.getLogger(MOASigningClient.class);

	/**
	 * Signs a document w/ MOA as defined in the <CODE>moaSSProfile</CODE>
	 * object.
	 * 
	 * @param document
	 *            document to sign.
	 * @param moaSSProfile
	 *            MOA profile
	 * 
	 * @return the signed document as Element.
	 */
	public static Element signDocumentByMOA(Document document,
			MOASSProfile moaSSProfile) {

		Element signedDocumentElement = null;

		// get data from document
		Element documentElement = document.getDocumentElement();
		String xpath = new StringBuilder().append("/")
				.append(documentElement.getNodeName()).toString();
		// Equal to the child count, so the signature lands after the last existing child; a root
		// with 3 child nodes, text nodes included, gives index 3.
		int insertIndex = documentElement.getChildNodes().getLength();
		String namespaceURI = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#";
		String namespacePrefix = null;

		// A prefixed root such as "vs:Request" keeps its prefix "vs", and the XPath stays
		// "/vs:Request".
		if (documentElement.getNodeName().contains(":")) {
			namespacePrefix = documentElement.getNodeName().split(":")[0];
			log.debug("Changing namespace prefix to:" + namespacePrefix);
		} else {
			// An unprefixed root such as "Request" gets the prefix "xx", giving the XPath
			// "/xx:Request".
			namespacePrefix = "xx"; // set namespace prefix

			xpath = new StringBuilder().append("/").append(namespacePrefix)
					.append(":").append(documentElement.getNodeName())
					.toString();

			log.debug("Changing namespace prefix to:" + namespacePrefix);
		}

		log.debug("preparing MOA signature request: xpath = \"" + xpath
				+ "\", insert at node #" + insertIndex + ", "
				+ (namespaceURI != null && namespacePrefix != null
						? "namespace=xmlns:" + namespacePrefix + "=\""
								+ namespaceURI + "\""
						: ""));

		try {
			// prepare MOA signature request
			Transform envelopedSignature = new TransformImplEnvelopedSignature();

			// only an enveloped signature transformation on the complete
			// XML document
			Transform[] transforms = null;

			MetaInfo metaInfo = null;

			transforms = new Transform[]{envelopedSignature};
			metaInfo = ClientFactory.getMetaInfo("application/xml", null);

			SignReference signReference = ClientFactory.getSignReference();
			signReference.setMetaInfo(metaInfo);
			// The empty reference with the lone enveloped-signature transform covers the whole
			// embedded document except the signature itself.
			signReference.setReference("");
			signReference.setStructure(0);
			signReference.setTransformations(transforms);

			SingleSignatureInfo info = ClientFactory.getSingleSignatureInfo();
			info.addReference(signReference);
			info.setIsSecurityLayerConform(true);
			info.setDocumentToEmbed(documentElement, xpath, insertIndex);
			// Binds the chosen prefix to the fixed namespace URI so the XPath prefix can resolve;
			// both values are set on every path above, so this always runs.
			if (namespaceURI != null && namespacePrefix != null)
				info.addDocumentToEmbedNamespace("xmlns:" + namespacePrefix,
						namespaceURI);

			CreateSignatureClient client = moaSSProfile.getMOASSClient();
			client.setSingleSignatureInfos(new SingleSignatureInfo[]{info});

			// sign and parse the response xml document's root element
			signedDocumentElement = client.sendSignatureRequest();

		} catch (ClientException clientException) {

			// Wraps the checked exception and keeps it as the cause.
			throw new MOAException(clientException.getMessage(), clientException);

		} catch (RequestException requestException) {

			throw new MOAException(requestException.getMessage(),
					requestException);
		}

		return signedDocumentElement;
	}

}
