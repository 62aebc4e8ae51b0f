/*
 * Builds a CreateXMLSignatureRequest from a key identifier and an array of SingleSignatureInfo
 * objects, sends it through the inherited AbstractClient send methods, and extracts the first
 * signature from the reply. getRequest needs setKeyIdentifier and setSingleSignatureInfos to have
 * been called first. All three sendSignatureRequest variants pass the raw response to
 * handleResponse. handleResponse returns the first child of SignatureEnvironment, turns an
 * ErrorResponse into a RequestException, and turns anything else into a ClientException.
 */
package asit.moa.client.sign;

import asit.common.Utils;
import asit.framework.servlet.FrontEndServlet;
import asit.moa.client.AbstractClient;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.RequestException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Class CreateSignatureClientImpl is the standard implementation of the
 * {@link CreateSignatureClient}.
 */
public class CreateSignatureClientImpl extends AbstractClient implements CreateSignatureClient {

	/**
	 * Set by setSingleSignatureInfos and read in array order by getRequest, so each info becomes
	 * one child of the request root after KeyIdentifier; stays null until set.
	 */
	protected SingleSignatureInfo[] infos_ = null;

	/**
	 * Shared by all instances; it logs under the FrontEndServlet class name rather than this
	 * class.
	 */
	static Logger logger_ = Logger.getLogger(FrontEndServlet.class.getName());

	/**
	 * Instantiates a new {@link CreateSignatureClientImpl}.
	 *
	 * @throws ClientException
	 */
	public CreateSignatureClientImpl() throws ClientException {
		super();
		// Service name stored in the QName field inherited from AbstractClient; it is the same for
		// every instance.
		qname_service_ = new QName("SignatureCreation");
	}

	/**
	 * Sets the key identifier.
	 *
	 * @param identifier the new key identifier
	 */
	@Override
	public void setKeyIdentifier(String identifier) {
		// Rejects null at once, so getRequest's own null check only fires when this setter was
		// never called.
		if (identifier == null) {
			throw new NullPointerException("Argument \"identifier\" must not be null");
		}
		keyIdentifier_ = identifier;
	}

	/**
	 * Returns the XML-Request that will be send to the service.
	 *
	 * @return the Element that will be send to the service.
	 * @see asit.moa.client.Client#getRequest()
	 */
	@Override
	public Element getRequest() throws ClientException {
		// Both fields must be set before building; an empty infos_ array passes and yields a
		// request holding only KeyIdentifier.
		if (keyIdentifier_ == null) {
			throw new NullPointerException("Please set first the key identifier.");
		}

		if (infos_ == null) {
			throw new NullPointerException("Please set first at least one SingleSignatureInfo element.");
		}

		// Elements are created in the shared doc_ document; the namespace declarations are also
		// written as plain attributes so the moa and dsig prefixes appear on the root when it is
		// serialized.
		Element root = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:CreateXMLSignatureRequest");
		root.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");
		root.setAttribute("xmlns:dsig", "http://www.w3.org/2000/09/xmldsig#");

		Element keyIdentifier = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:KeyIdentifier");
		keyIdentifier.appendChild(doc_.createTextNode(keyIdentifier_));
		root.appendChild(keyIdentifier);

		for (int i = 0; i < infos_.length; i++) {
			root.appendChild(infos_[i].toElement(doc_));
		}

		return root;

	}

	/**
	 * Sends the request to the WebService located at the default address.
	 *
	 * @throws ClientException the client exception
	 * @throws RequestException the request exception
	 */
	@Override
	public org.w3c.dom.Element sendSignatureRequest() throws ClientException, RequestException {
		Element resp = super.sendRequest();
		
		return handleResponse (resp);

	}

	@Override
	public org.w3c.dom.Element sendSignatureRequest(String address) throws ClientException, RequestException {
		Element resp = super.sendRequest(address);
		return handleResponse(resp);

	}

	/**
	 * Serializes the response and parses it again into a new Document, so the absolute XPath
	 * expressions below are evaluated against a document whose root is the response element. Any
	 * failure while serializing or parsing is wrapped in a ClientException.
	 */
	protected org.w3c.dom.Element handleResponse(org.w3c.dom.Element resp) throws ClientException, RequestException {
		try {
			//handleResponse throws an exception if (resp) is not a valid response
			Document response = null;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Utils.serializeElement(resp, out);

				DocumentBuilderFactory factory = Utils.getDocumentBuilderFactory();
				DocumentBuilder builder = factory.newDocumentBuilder();

				response = builder.parse(new ByteArrayInputStream(out.toByteArray()));
			} catch (Exception e) {
				e.printStackTrace();
				throw new ClientException(e);
			}

			// Selects only the first element child of SignatureEnvironment; any further children
			// are ignored.
			NodeList signatures = XPathAPI.selectNodeList(
					response,
					"/CreateXMLSignatureResponse/SignatureEnvironment/child::*[1]");
			logger_.debug("Anzahl der gefundenen Element: " + signatures.getLength());

			if (signatures.getLength() == 0) {

				//An Error occured at the server
				XObject errorCode = XPathAPI.eval(
						response,
						"string(/CreateXMLSignatureResponse/ErrorResponse/ErrorCode)");

				// An ErrorCode text such as 1100 is parsed to the int 1100 and thrown together
				// with the Info text; a non-numeric code makes parseInt throw
				// NumberFormatException instead. No signature and no ErrorCode means the response
				// matched neither expected shape.
				if (errorCode != null && errorCode.str().length() > 0) {
					int code = Integer.parseInt(errorCode.str());
					XObject info = XPathAPI
					.eval(
							response,
							"/CreateXMLSignatureResponse/ErrorResponse/Info/text()");
					throw new RequestException(code, info.str());
				} else {
					throw new ClientException("Unknown response format.");
				}

			} else {
				return (Element) signatures.item(0);
			}
		} catch (TransformerException e) {
			e.printStackTrace();
			throw new ClientException(e);
		}
	}
	/* (non-Javadoc)
	 * @see asit.moa.client.sign.CreateSignatureClient#setSingleSignatureInfos(asit.moa.client.sign.SingleSignatureInfo[])
	 */
	@Override
	public void setSingleSignatureInfos(SingleSignatureInfo[] infos) {
		this.infos_ = infos;
	}


	/**
	 * Sends a caller-built request element instead of the one getRequest would build; response
	 * handling is the same as in the other variants.
	 */
	@Override
	public org.w3c.dom.Element sendSignatureRequest(String address, org.w3c.dom.Element request) throws ClientException, RequestException {
		Element resp = super.sendRequest(address, request);
		return handleResponse(resp);

	}

}
