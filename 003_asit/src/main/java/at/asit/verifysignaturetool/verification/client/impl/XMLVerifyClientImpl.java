/*
 * Verifies every XMLDSig Signature element of a DOM document through MOA-SP and gathers one result
 * per signature into a VerificationRecord. For the signature at position i (document order),
 * verify sets up a client from one MOASPProfileImpl with the content, an XPath that selects that
 * same signature, its signing time from getSigningTime and, if given, detached data for its
 * external references. Each result is tagged with that signing time and the XML type. A
 * ClientException on any signature ends the loop as a VerificationException, so no partial record
 * is returned.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import asit.moa.client.exception.ClientException;
import asit.moa.client.verify.VerifySignatureClient;

import at.asit.verifysignaturetool.DocumentNotSignedException;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.profile.MOASPProfileImpl;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.VerificationType;
import at.asit.verifysignaturetool.verification.client.AbstractVerifyClient;
import at.iaik.commons.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML signature (XMLDSig) verification client: verifies each dsig:Signature of
 * the document through MOA-SP.
 */
public class XMLVerifyClientImpl extends AbstractVerifyClient {

	/**
	 * The same namespace serves the DOM search for signatures and is bound to the dsig prefix of
	 * the XPath, so both count the same elements.
	 */
	private static final String DSIG_NS_URI = "http://www.w3.org/2000/09/xmldsig#";

	private final Logger log = Logger.getLogger(this.getClass());

	/**
	 * Returns the signing time of the signature (the time its certificate is
	 * checked for), by default its etsi:SigningTime.
	 * 
	 * @return the signing time, or <code>null</code> if unknown.
	 */
	public Date getSigningTime(Document doc, Node signatureNode) {
		// A null result is passed unchanged to client.setDate and to the result's signature date.
		return XMLUtil.getETSISigningTimeFromSignaturNode(signatureNode, true);
	}

	@Override
	public VerificationRecord verify(Object candidate, Map<String, Object> userData) throws VerificationException {
		// With null detached data, addDetachedData is skipped for every signature.
		return verify(candidate, null, userData);
	}

	/**
	 * Verifies the signatures; the detached data are handed to MOA-SP for the
	 * signatures' references to other than the document, in their order.
	 */
	@Override
	public VerificationRecord verify(Object candidate, List<byte[]> detachedData, Map<String, Object> userData) throws VerificationException {
		Document doc = assertCandidateIsDocument(candidate);
		NodeList signatures = doc.getElementsByTagNameNS(DSIG_NS_URI, "Signature");
		// A document without signatures fails here, before any MOA-SP request is made.
		if (signatures.getLength() == 0) {
			throw new DocumentNotSignedException("Unable to find any signatures.");
		}

		MOASPProfileImpl moaProfile = new MOASPProfileImpl();
		VerificationRecord verificationRecord = new VerificationRecord();

		// getElementsByTagNameNS lists elements in document order, as the XPath below does, so
		// index i and position i + 1 name the same signature, nested ones included.
		for (int i = 0; i < signatures.getLength(); i++) {
			Element signature = (Element) signatures.item(i);
			Date signingTime = getSigningTime(doc, signature);
			log.debug("Verifying signature #" + (i + 1) + ", signing time: " + signingTime);

			try {
				VerifySignatureClient client = moaProfile.getMOASPClient();
				// Raw input bytes are sent as received; otherwise the parsed document element is
				// sent.
				if (candidate instanceof byte[]) {
					client.setContent((byte[]) candidate);
				} else {
					client.setContent(doc.getDocumentElement());
				}
				client.addAdditionalNamespace("dsig", DSIG_NS_URI);
				// Positions are 1-based: i = 0 gives (//dsig:Signature)[1]. The parentheses make
				// the index count over all matches in the document, not per parent element.
				client.setSignatureLocation("(//dsig:Signature)[" + (i + 1) + "]");
				client.setDate(signingTime);
				client.setReturnHashInputData(true);
				if (detachedData != null) {
					// A fresh iterator is taken for each signature, so every signature is offered
					// the detached data from its first item.
					addDetachedData(client, signature, detachedData.iterator());
				}

				SignatureVerificationResult result = new SignatureVerificationResult(client.sendVerifyRequest());
				result.setSignatureDate(signingTime);
				result.setTypeOfVerification(VerificationType.XML);
				verificationRecord.addSignatureVerificationResult(result);
			} catch (ClientException e) {
				throw new VerificationException(e);
			}
		}

		return verificationRecord;
	}

	/**
	 * Supplies the data to the references of the signature that point outside
	 * the document.
	 */
	private void addDetachedData(VerifySignatureClient client, Element signature, Iterator<byte[]> data) throws ClientException {
		NodeList references = ((Element) signature.getElementsByTagNameNS(DSIG_NS_URI, "SignedInfo").item(0))
				.getElementsByTagNameNS(DSIG_NS_URI, "Reference");
		// Stops when either the references or the data run out; references left over get no data,
		// and surplus data is ignored.
		for (int j = 0; j < references.getLength() && data.hasNext(); j++) {
			String uri = ((Element) references.item(j)).getAttribute("URI");
			// Empty and "#..." URIs point into the document; each other URI takes the next item.
			// With URIs "", "#o", "a.pdf", "b.xml" and two items, a.pdf gets the first and b.xml
			// the second.
			if (uri.length() > 0 && !uri.startsWith("#")) {
				log.debug("Detached data for reference \"" + uri + "\".");
				client.addAdditionalReference(uri, new ByteArrayInputStream(data.next()));
			}
		}
	}
}
