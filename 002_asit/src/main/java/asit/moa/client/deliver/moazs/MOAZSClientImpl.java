package asit.moa.client.deliver.moazs;

import asit.common.Utils;
import asit.moa.client.AbstractClient;
import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.DeliveryException;

import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation of the <code>MOAZSClient</code> interface.
 */
public class MOAZSClientImpl extends AbstractClient implements MOAZSClient {

	private Logger log = Logger.getLogger(this.getClass());

	protected String senderProfileID_ = null;

	protected String senderKeyID_ = null;

	protected Adressat receiver_ = null;

	protected Element metaData_ = null;

	protected Element xmlDocument_ = null;

	protected Vector payLoadElements_ = new Vector();

	protected Document doc_ = null;

	protected String server_ = null;

	protected X509Certificate x509_ = null;

	public MOAZSClientImpl() throws ClientException {
		super();
		doc_ = createNewDocument();
	}

	/**
	 * Sets the sender's profile ID and its key identifier.
	 * 
	 * @param senderProfileID
	 *            the sender's profile ID
	 * @param senderKeyID
	 *            the sender's key identifier
	 */

	public void setSenderData(String senderProfileID, String senderKeyID) {
		if (senderProfileID == null) {
			throw new NullPointerException(
					"SenderProfileID must not be null.");
		}
		if (senderKeyID == null) {
			throw new NullPointerException("SenderKeyID must not be null.");
		}
		senderProfileID_ = senderProfileID;
		senderKeyID_ = senderKeyID;
	}

	/**
	 * Sets the receiver given by its person data.
	 * 
	 * @param person
	 *            the person data of the receiver
	 */

	public void setReceiver(Adressat person) {
		if (person == null) {
			throw new NullPointerException("Person Receiver must not be null.");
		}
		receiver_ = person;
		receiver_.setElementName("mzs:Receiver");
	}

	/**
	 * Sets the MetaData.
	 * 
	 * @param appDeliveryID
	 *            the unique id for the keeper
	 * @param deliveryQuality
	 *            the delivery quality
	 * @param requiresEncryption
	 *            true if the document needs to be encrypted, false otherwise
	 */
	public void setMetaData(String appDeliveryID, String deliveryQuality,
			boolean requiresEncryption) {
		setMetaData(appDeliveryID, deliveryQuality, requiresEncryption, false);
	}

	/**
	 * Sets the MetaData.
	 * 
	 * @param appDeliveryID
	 *            the unique id for the keeper
	 * @param deliveryQuality
	 *            the delivery quality
	 * @param requiresEncryption
	 *            true if the document needs to be encrypted, false otherwise
	 * @param isPrivateDelivery
	 *            true if the delivery is private, false otherwise
	 */
	public void setMetaData(String appDeliveryID, String deliveryQuality,
			boolean requiresEncryption, boolean isPrivateDelivery) {

		if (appDeliveryID == null) {
			throw new NullPointerException("AppDeliveryID must not be null.");
		}
		if (deliveryQuality == null) {
			throw new NullPointerException("DeliveryQuality must not be null.");
		}
		metaData_ = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:MetaData");

		Element appid = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:AppDeliveryID");
		metaData_.appendChild(appid);
		appid.appendChild(doc_.createTextNode(appDeliveryID));

		Element delqual = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:DeliveryQuality");
		metaData_.appendChild(delqual);
		delqual.appendChild(doc_.createTextNode(deliveryQuality));

		Element reqenc = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:RequiresEncryption");
		metaData_.appendChild(reqenc);
		reqenc.appendChild(doc_.createTextNode(String
				.valueOf(requiresEncryption)));

		Element privateDeliveryElement = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:PrivateDelivery");
		metaData_.appendChild(privateDeliveryElement);
		privateDeliveryElement.appendChild(doc_.createTextNode(String
				.valueOf(isPrivateDelivery)));
	}

	/**
	 * Sets the XML Document.
	 * 
	 * @param xmlDoc
	 *            the XML document
	 * @param xmlProfileID
	 *            the profile ID for the XML document
	 */
	public void setXMLDocument(Element xmlDoc, String xmlProfileID) {
		if (xmlDoc == null) {
			throw new NullPointerException("XML Document must not be null.");
		}
		if (xmlProfileID == null) {
			throw new NullPointerException("XML Profile ID must not be null.");
		}
		xmlDocument_ = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:XMLDocument");

		Element xmlContent = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:XMLContent");
		Node xmlContentToImport = doc_.importNode(xmlDoc, true);
		xmlContent.appendChild(xmlContentToImport);

		Element profile = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:XMLProfileID");
		profile.appendChild(doc_.createTextNode(xmlProfileID));
		xmlDocument_.appendChild(profile);
		xmlDocument_.appendChild(xmlContent);
	}

	/**
	 * Sets the XML Document.
	 * 
	 * @param xmlDoc
	 *            the XML document
	 * @param fileName
	 *            the name of the file
	 * @param mimeType
	 *            MIME type of the document
	 * @param resultingMimeType
	 *            MIME type of the payload document after signatures have been
	 *            removed and before the document is sent back to the sender
	 * @param signatureXPath
	 *            the XPath expression specifying the signed part of the XML
	 *            document
	 * @param signatureStyleSheet
	 *            XSL Stylesheet defining which part of the XML document is to
	 *            be converted into a PDF file
	 */
	public void setXMLDocument(Element xmlDoc, String fileName,
			String mimeType, String resultingMimeType, String signatureXPath,
			Element signatureStyleSheet, String previewStyleSheetFileName,
			Element previewStyleSheet) {
		if (xmlDoc == null) {
			throw new NullPointerException("XML Document must not be null.");
		}
		if (fileName == null) {
			throw new NullPointerException("FileName must not be null.");
		}
		if (mimeType == null) {
			throw new NullPointerException("MimeType must not be null.");
		}
		if (resultingMimeType == null) {
			throw new NullPointerException(
					"Resulting MimeType must not be null.");
		}
		if (signatureXPath == null) {
			throw new NullPointerException("Signature XPath must not be null.");
		}
		if (signatureStyleSheet == null) {
			throw new NullPointerException(
					"Signature StyleSheet must not be null.");
		}

		xmlDocument_ = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:XMLDocument");

		Element xmlContent = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:XMLContent");
		Node xmlContentToImport = doc_.importNode(xmlDoc, true);
		xmlContent.appendChild(xmlContentToImport);
		xmlDocument_.appendChild(xmlContent);

		Element fileNameElement = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:FileName");
		fileNameElement.appendChild(doc_.createTextNode(fileName));
		xmlDocument_.appendChild(fileNameElement);

		Element mimeTypeElement = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:MIMEType");
		mimeTypeElement.appendChild(doc_.createTextNode(mimeType));
		xmlDocument_.appendChild(mimeTypeElement);

		Element resultingMimeTypeElement = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:ResultingMIMEType");
		resultingMimeTypeElement
				.appendChild(doc_.createTextNode(resultingMimeType));
		xmlDocument_.appendChild(resultingMimeTypeElement);

		Element signatureXPathElement = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:SignatureXPath");
		signatureXPathElement.appendChild(doc_.createTextNode(signatureXPath));
		xmlDocument_.appendChild(signatureXPathElement);

		Element signatureStyleSheetElement = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:SignatureStylesheet");
		Element xmlContentElement = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:XMLContent");
		signatureStyleSheetElement.appendChild(xmlContentElement);
		xmlContentElement
				.appendChild(doc_.importNode(signatureStyleSheet, true));
		xmlDocument_.appendChild(signatureStyleSheetElement);

		if ((previewStyleSheetFileName != null) && (previewStyleSheet != null)) {

			Element previewStyleSheetElement = doc_
					.createElementNS(
							"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
							"mzs:PreviewStylesheet");
			xmlDocument_.appendChild(previewStyleSheetElement);

			Element previewFileName = doc_
					.createElementNS(
							"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
							"mzs:FileName");
			previewStyleSheetElement.appendChild(previewFileName);
			previewFileName.appendChild(doc_
					.createTextNode(previewStyleSheetFileName));

			Element previewSS = doc_
					.createElementNS(
							"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
							"mzs:XMLContent");
			previewStyleSheetElement.appendChild(previewSS);
			previewSS.appendChild(doc_.importNode(previewStyleSheet, true));

		}
	}

	/**
	 * Adds a binary document to the payload.
	 * 
	 * @param binDoc
	 *            the binary document as input stream
	 * @param fileName
	 *            the name of the file
	 * @param mimeType
	 *            MIME type of the document
	 * 
	 * @throws IOException
	 *             if the input stream could not be read
	 */

	public void addPayLoadBinaryDocument(InputStream binDoc, String fileName,
			String mimeType) throws IOException {
		if (binDoc == null) {
			throw new NullPointerException("InputStream must not be null.");
		}
		if (fileName == null) {
			throw new NullPointerException("FileName must not be null.");
		}
		if (mimeType == null) {
			throw new NullPointerException("MimeType must not be null.");
		}

		Element payLoad = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:Payload");

		Element binaryDocument = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:BinaryDocument");
		payLoad.appendChild(binaryDocument);

		Element base64 = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:Base64Content");
		binaryDocument.appendChild(base64);

		base64.appendChild(doc_.createTextNode(Utils.inputStreamToBase64(binDoc)));

		Element file = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:FileName");
		binaryDocument.appendChild(file);
		file.appendChild(doc_.createTextNode(fileName));

		Element mime = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:MIMEType");
		binaryDocument.appendChild(mime);
		mime.appendChild(doc_.createTextNode(mimeType));

		payLoadElements_.addElement(payLoad);
	}

	/**
	 * Adds a document reference to the payload.
	 * 
	 * @param url
	 *            the location of the file
	 * @param fileName
	 *            the name of the file
	 * @param mimeType
	 *            MIME type of the document
	 * @param md5Checksum
	 *            the MD5 checksum of the referenced document
	 * @throws ClientException
	 */
	public void addPayLoadDocumentReference(String url, String fileName,
			String mimeType, byte[] md5Checksum) throws ClientException {
		if (url == null) {
			throw new NullPointerException("URL must not be null.");
		}
		if (fileName == null) {
			throw new NullPointerException("FileName must not be null.");
		}
		if (mimeType == null) {
			throw new NullPointerException("MimeType must not be null.");
		}

		Element payLoad = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:Payload");

		Element documentReference = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:DocumentReference");
		payLoad.appendChild(documentReference);

		Element urlElement = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:URL");
		documentReference.appendChild(urlElement);

		urlElement.appendChild(doc_.createTextNode(url));

		Element file = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:FileName");
		documentReference.appendChild(file);
		file.appendChild(doc_.createTextNode(fileName));

		Element mime = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:MIMEType");
		documentReference.appendChild(mime);
		mime.appendChild(doc_.createTextNode(mimeType));

		if (md5Checksum != null) {
			Element md5 = doc_
					.createElementNS(
							"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
							"mzs:MD5Checksum");
			documentReference.appendChild(md5);

			try {
				md5.appendChild(doc_.createTextNode(new String(Utils
						.base64Encoder(md5Checksum))));
			} catch (Exception e) {
				throw new ClientException("Error while encoding MD5 checksum: "
						+ e.getMessage());
			}
		}

		payLoadElements_.addElement(payLoad);
	}

	/**
	 * Sends the delivery request that was previously generated with the
	 * <code>setXMLDocument</code> method.
	 * 
	 * @return the delivery response, which is the same as the request one by
	 *         adding new informations
	 * 
	 */

	public DeliveryResponse sendDeliveryRequest() throws ClientException {
		if (log.isDebugEnabled()) {
			Element request = getRequest();
			ByteArrayOutputStream baout = new ByteArrayOutputStream();
			try {
				Utils.serializeElement(request, baout);
				String serializedElement = new String(baout.toByteArray(),
						"UTF-8");
				log.debug("DeliveryRequest = " + serializedElement);
			} catch (IOException e) {
				log.debug("Unable to show request. (" + e.getMessage() + ")");
			}
		}
		return sendDeliveryRequest(defaultAddress_);
	}

	/**
	 * Sends the delivery request to an alternative error keeper.
	 * 
	 * @param address
	 *            the alternative MOA Keeper address
	 * 
	 * @return the delivery response, which is the same as the request one by
	 *         adding some new informations
	 */
	public DeliveryResponse sendDeliveryRequest(String address)
			throws ClientException {
		Element response = super.sendRequest(address);
		return parseResponse(response);
	}

	/**
	 * Sends the delivery request to an alternative error keeper.
	 * 
	 * @param address
	 *            the alternative MOA Keeper address
	 * 
	 * @return the delivery response, which is the same as the request one by
	 *         adding some new informations
	 */
	public DeliveryResponse sendDeliveryRequest(String address, Element request)
			throws ClientException {
		Element response = super.sendRequest(address, request);
		return parseResponse(response);
	}

	public static DeliveryResponse parseResponse(Element response)
			throws ClientException {
		String prefix = response.getPrefix();
		if (prefix == null) {
			prefix = "";
		}

		try {
			String name = response.getLocalName();
			Node responseNode = XPathAPI.selectSingleNode(response,
					"self::" + prefix + ":" + name + "/child::*");
			if (!(responseNode instanceof Element)) {
				return null;
			}
			Element resp = (Element) responseNode;

			if ("Error".equals(resp.getLocalName())) {

				Node n = XPathAPI.selectSingleNode(response, "self::" + prefix
						+ ":" + name + "/" + prefix
						+ ":Error/" + prefix
						+ ":AppDeliveryID/text()");
				String app = (n == null) ? "" : n.getNodeValue();

				n = XPathAPI
						.selectSingleNode(response, "self::" + prefix + ":"
								+ name + "/" + prefix + ":Error/"
								+ prefix + ":MZSDeliveryID/text()");
				String mzs = (n == null) ? "" : n.getNodeValue();

				n = XPathAPI.selectSingleNode(response, "self::" + prefix + ":"
						+ name + "/" + prefix + ":Error/"
						+ prefix + ":Code/text()");
				String code = (n == null) ? "" : n.getNodeValue();

				n = XPathAPI.selectSingleNode(response, "self::" + prefix + ":"
						+ name + "/" + prefix + ":Error/" + prefix
						+ ":Text/text()");
				String text = (n == null) ? "" : n.getNodeValue();

				n = XPathAPI.selectSingleNode(response, "self::" + prefix + ":"
						+ name + "/" + prefix + ":Error/" + prefix
						+ ":DocumentReference/text()");
				String docRef = (n == null) ? null : n.getNodeValue();

				ErrorDeliveryResponse ret = new ErrorDeliveryResponse(app,
						mzs, code, text, docRef);
				ret.setRawData(response);
				return ret;
			}

			else if ("PartialSuccess".equals(resp.getLocalName())) {

				Node n = XPathAPI.selectSingleNode(response, "self::" + prefix
						+ ":" + name + "/" + prefix
						+ ":PartialSuccess/" + prefix + ":AppDeliveryID/text()");
				String app = (n == null) ? "" : n.getNodeValue();

				n = XPathAPI.selectSingleNode(response, "self::" + prefix + ":"
						+ name + "/" + prefix + ":PartialSuccess/"
						+ prefix + ":MZSDeliveryID/text()");
				String mzs = (n == null) ? "" : n.getNodeValue();

				PartialSuccessDeliveryResponse ret = new PartialSuccessDeliveryResponse(
						app, mzs);
				ret.setRawData(response);
				return ret;
			}

			else if ("Success".equals(resp.getLocalName())) {

				Node n = XPathAPI.selectSingleNode(response, "self::" + prefix
						+ ":" + name + "/" + prefix
						+ ":Success/" + prefix + ":AppDeliveryID/text()");
				String app = (n == null) ? "" : n.getNodeValue();

				n = XPathAPI
						.selectSingleNode(response, "self::" + prefix + ":"
								+ name + "/" + prefix + ":Success/"
								+ prefix + ":MZSDeliveryID/text()");
				String mzs = (n == null) ? "" : n.getNodeValue();

				SuccessDeliveryResponse ret = new SuccessDeliveryResponse(app,
						mzs);
				ret.setRawData(response);
				return ret;
			}
			return null;
		} catch (TransformerException e) {
			e.printStackTrace();
			throw new ClientException("Error while reading delivery response: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns the XML representation of the delivery request which can be used
	 * as a parameter to call the <code>sendDeliveryRequest(String address,
	 *Element request)</code>
	 * method.
	 * 
	 * @return the delivery request which was previously generated with the
	 *         <code>setXMLDocument</code> method.
	 */
	public Element getRequest() throws ClientException {
		Element root = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:DeliveryRequest");
		root.setAttribute("xmlns:mzs",
				"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#");

		root.setAttribute("xmlns:p",
				"http://reference.e-government.gv.at/namespace/persondata/20020228#");

		if (senderProfileID_ == null && senderKeyID_ == null) {
			throw new NullPointerException(
					"Please define first both sender profile id and sender key id.");
		}
		if (receiver_ == null) {
			throw new NullPointerException("Receiver must not be null.");
		}
		if (metaData_ == null) {
			throw new NullPointerException("MetaData must not be null.");
		}

		// mzs:Server
		if (server_ != null) {
			Element server = doc_
					.createElementNS(
							"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
							"mzs:Server");
			root.appendChild(server);

			// mzs:ZUSEUrlID
			Element zuseurlid = doc_
					.createElementNS(
							"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
							"mzs:ZUSEUrlID");
			zuseurlid.appendChild(doc_.createTextNode(server_));
			server.appendChild(zuseurlid);

			if (x509_ != null) {
				// mzs:X509
				Element x509 = doc_
						.createElementNS(
								"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
								"mzs:X509");
				try {
					x509.appendChild(doc_.createTextNode(new String(Util
							.Base64Encode(x509_.getEncoded()))));
				} catch (Exception e) {
					throw new ClientException(e);
				}
				server.appendChild(x509);
			}
		}

		// mzs:Sender
		Element sender = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:Sender");
		root.appendChild(sender);

		// mzs:ProfileID
		Element profileid = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:ProfileID");
		profileid.appendChild(doc_.createTextNode(senderProfileID_));
		sender.appendChild(profileid);

		// mzs:SignatureKeyID
		Element keyid = doc_
				.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
						"mzs:SignatureKeyID");
		keyid.appendChild(doc_.createTextNode(senderKeyID_));
		sender.appendChild(keyid);

		receiver_.setUseGerman(false);

		root.appendChild(receiver_.toElement(doc_));

		root.appendChild(metaData_);

		if (xmlDocument_ != null) {
			root.appendChild(xmlDocument_);
		}

		for (int i = 0; i < payLoadElements_.size(); i++) {
			Element payLoad = (Element) payLoadElements_.elementAt(i);
			root.appendChild(payLoad);
		}

		return root;
	}

	/**
	 * Add a binary document to the payload part of the delivery request.
	 * 
	 * @param document
	 *            The binary document
	 */
	public void addBinaryDocument(BinaryDocument document) {

	}

	/**
	 * Performs a delivery to the keeper.
	 */
	public void deliver() throws DeliveryException {
		DeliveryResponse response;
		try {
			response = sendDeliveryRequest();
		} catch (ClientException e) {
			throw new DeliveryException(e.getMessage());
		}
		if (response instanceof ErrorDeliveryResponse) {
			ErrorDeliveryResponse error = (ErrorDeliveryResponse) response;
			throw new DeliveryException("MOA-ZS error " + error.getCode() + ": " + error.getText());
		}
	}

	


	/**
	 * Generates a unique delivery ID.
	 */
	public String generateAppDeliveryID() throws DeliveryException {
		try {
			java.security.SecureRandom random = java.security.SecureRandom
					.getInstance("SHA1PRNG");
			byte[] bytes = new byte[8];
			random.nextBytes(bytes);
			return convertToHex(bytes);
		} catch (Exception e) {
			throw new DeliveryException(e.getMessage());
		}
	}

	private String convertToHex(byte[] bytes) {
		String ret = "";
		for (int i = 0; i < bytes.length; i++) {
			ret += Integer.toHexString(0x100 + (0xff & bytes[i])).substring(1);
		}
		return ret;
	}

	public static void main(String[] args) throws Exception {
		new MOAZSClientImpl();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see asit.moa.client.deliver.moazs.MOAZSClient#sendDeliveryRequest(java.lang.String, java.io.InputStream)
	 */
	public DeliveryResponse sendDeliveryRequest(String address, InputStream is)
			throws ClientException {
		Element response = super.sendRequest(address, is);
		return parseResponse(response);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see asit.moa.client.deliver.moazs.MOAZSClient#setSenderProfileID(java.lang.String)
	 */
	public void setSenderProfileID(String senderProfileID) {
		senderProfileID_ = senderProfileID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see asit.moa.client.deliver.moazs.MOAZSClient#setKeyIdentifier(java.lang.String)
	 */
	public void setKeyIdentifier(String senderKeyID) {
		senderKeyID_ = senderKeyID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see asit.moa.client.deliver.moazs.MOAZSClient#setServer(java.lang.String, iaik.x509.X509Certificate)
	 */
	public void setServer(String url, X509Certificate x509)
			throws ClientException {
		if (url == null) {
			throw new NullPointerException("URL must not be null.");
		}
		server_ = url;
		if (x509 != null)
		{
			x509_ = x509;
		}
	}

}
