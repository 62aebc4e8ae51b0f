/*
 * Builds a DeliveryRequest XML element in the app2mzs namespace piece by piece, sends it, and maps
 * the reply to a success, partial-success or error response. The setter and add methods create DOM
 * elements in one shared owner document and keep them in fields: sender IDs, receiver, metadata,
 * an optional XML document, optional server data and a list of payloads. getRequest then puts
 * these under a new mzs:DeliveryRequest root in a fixed order, and it needs the receiver and
 * metadata to be set first. The sendDeliveryRequest overloads pass an address, and optionally a
 * ready request element or stream, to the inherited sendRequest. Each one hands the reply element
 * to parseResponse.
 */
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

public class MOAZSClientImpl
	extends AbstractClient
	implements MOAZSClient
{
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Profile and key IDs that become ProfileID and SignatureKeyID under mzs:Sender; setSenderData
	 * sets both together, and the two single setters set one each.
	 */
	protected String senderProfileID_ = null;
	protected String senderKeyID_ = null;
	
	/**
	 * Receiver whose element is produced by its own toElement call in getRequest; setReceiver
	 * names that element mzs:Receiver.
	 */
	protected Adressat receiver_ = null;
	/**
	 * Prebuilt MetaData and XMLDocument elements; each stays outside any tree until getRequest
	 * appends it, and each setter call replaces the element built before.
	 */
	protected Element metaData_ = null;
	protected Element xmlDocument_ = null;
	
	/**
	 * Payload elements in the order they were added; getRequest appends them last, in this order.
	 */
	protected Vector payLoadElements_ = new Vector();
	/**
	 * Owner document for every element this class creates, so all of them can be appended to the
	 * same request root without importing.
	 */
	protected Document doc_ = null;
	
	/**
	 * Optional ZUSEUrlID text and certificate for the mzs:Server block; neither is written unless
	 * server_ is non-null.
	 */
	protected String server_ = null;
	protected X509Certificate x509_ = null;
	
	public MOAZSClientImpl()
		throws ClientException
	{
		// Created once per client, so the state from all setters builds up in this single document
		// until the request is assembled.
		this.doc_ = AbstractClient.createNewDocument();
	}
	
	/**
	 * Both IDs are checked before either is stored, so a null keyID leaves the earlier sender data
	 * unchanged.
	 */
	public void setSenderData(String profileID, String keyID)
	{
		if(profileID == null)
		{
			throw new NullPointerException("SenderProfileID must not be null.");
		}
		
		if(keyID == null)
		{
			throw new NullPointerException("SenderKeyID must not be null.");
		}
		
		this.senderProfileID_ = profileID;
		this.senderKeyID_ = keyID;
	}

	public void setReceiver(Adressat person)
	{
		if(person == null)
		{
			throw new NullPointerException("Person Receiver must not be null.");
		}
		
		this.receiver_ = person;
		// The element name is set here, on the stored object, before getRequest turns it into XML.
		this.receiver_.setElementName("mzs:Receiver");
	}

	public void setMetaData(	String appDeliveryID,
											String deliveryQuality,
											boolean requiresEncryption)
	{
		// Same as the four-argument form, with PrivateDelivery written as false.
		setMetaData(	appDeliveryID,
									deliveryQuality,
									requiresEncryption,
									false);
	}

	public void setMetaData(
		String appDeliveryID,
		String deliveryQuality,
		boolean requiresEncryption,
		boolean isPrivateDelivery)
	{
		if(appDeliveryID == null)
		{
			throw new NullPointerException("AppDeliveryID must not be null.");
		}
		
		if(deliveryQuality == null)
		{
			throw new NullPointerException("DeliveryQuality must not be null.");
		}
		
		// Children are added in the order AppDeliveryID, DeliveryQuality, RequiresEncryption,
		// PrivateDelivery; String.valueOf turns each flag into the text "true" or "false".
		this.metaData_ = this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
													"mzs:MetaData");
		
		Element appid =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:AppDeliveryID");
		this.metaData_.appendChild(appid);
		appid.appendChild(this.doc_.createTextNode(appDeliveryID));
		
		Element delqual =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:DeliveryQuality");
		this.metaData_.appendChild(delqual);
		delqual.appendChild(this.doc_.createTextNode(deliveryQuality));
		
		Element reqenc =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:RequiresEncryption");
		this.metaData_.appendChild(reqenc);
		reqenc.appendChild(this.doc_.createTextNode(String.valueOf(requiresEncryption)));
		
		Element privateDeliveryElement =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:PrivateDelivery");
		this.metaData_.appendChild(privateDeliveryElement);
		privateDeliveryElement.appendChild(
			this.doc_.createTextNode(
				String.valueOf(isPrivateDelivery)));
	}

	/**
	 * Builds an XMLDocument holding the profile ID followed by a deep copy of xmlDoc, and replaces
	 * any XMLDocument from an earlier call of either overload.
	 */
	public void setXMLDocument(Element xmlDoc, String xmlProfileID)
	{
		if(xmlDoc == null)
		{
			throw new NullPointerException("XML Document must not be null.");
		}
		
		if(xmlProfileID == null)
		{
			throw new NullPointerException("XML Profile ID must not be null.");
		}
		
		this.xmlDocument_ =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:XMLDocument");
		
		Element xmlContent =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:XMLContent");
		
		// importNode copies the tree into doc_ because DOM refuses to append a node owned by
		// another document; later changes to xmlDoc do not reach this copy.
		Node xmlContentToImport = this.doc_.importNode(xmlDoc, true);
		
		xmlContent.appendChild(xmlContentToImport);
		
		Element profile =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:XMLProfileID");
		profile.appendChild(this.doc_.createTextNode(xmlProfileID));
		// The profile ID comes before the content here, while the other overload puts XMLContent
		// first.
		this.xmlDocument_.appendChild(profile);
		this.xmlDocument_.appendChild(xmlContent);
	}

	/**
	 * Builds the XMLDocument form that carries a file name, MIME types, a signature XPath and a
	 * signature stylesheet, with an optional preview stylesheet; only the two preview arguments
	 * may be null.
	 */
	public void setXMLDocument(	Element xmlDoc,
								String fileName,
								String mimeType,
								String resultingMimeType,
								String signatureXPath,
								Element signatureStyleSheet,
								String previewStyleSheetFileName,
								Element previewStyleSheet)
	{
		if(xmlDoc == null)
		{
			throw new NullPointerException("XML Document must not be null.");
		}
		
		if(fileName == null)
		{
			throw new NullPointerException("FileName must not be null.");
		}
		
		if(mimeType == null)
		{
			throw new NullPointerException("MimeType must not be null.");
		}
		
		if(resultingMimeType == null)
		{
			throw new NullPointerException("Resulting MimeType must not be null.");
		}

		if(signatureXPath == null)
		{
			throw new NullPointerException("Signature XPath must not be null.");
		}
		
		if(signatureStyleSheet == null)
		{
			throw new NullPointerException("Signature StyleSheet must not be null.");
		}
		
		this.xmlDocument_ =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:XMLDocument");
		
		Element xmlContent =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:XMLContent");
		
		Node xmlContentToImport = this.doc_.importNode(xmlDoc, true);
		xmlContent.appendChild(xmlContentToImport);
		this.xmlDocument_.appendChild(xmlContent);
		
		Element fileNameElement =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
									   	"mzs:FileName");
		fileNameElement.appendChild(this.doc_.createTextNode(fileName));
		this.xmlDocument_.appendChild(fileNameElement);
		
		Element mimeTypeElement =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:MIMEType");
		mimeTypeElement.appendChild(this.doc_.createTextNode(mimeType));
		this.xmlDocument_.appendChild(mimeTypeElement);
	
		Element resultingMimeTypeElement =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
   										"mzs:ResultingMIMEType");
		resultingMimeTypeElement.appendChild(this.doc_.createTextNode(resultingMimeType));
		this.xmlDocument_.appendChild(resultingMimeTypeElement);
		
		Element signatureXPathElement =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
   										"mzs:SignatureXPath");
		signatureXPathElement.appendChild(this.doc_.createTextNode(signatureXPath));
		this.xmlDocument_.appendChild(signatureXPathElement);
		
		Element signatureStyleSheetElement =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
   										"mzs:SignatureStylesheet");
		Element xmlContentElement =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
   										"mzs:XMLContent");
		signatureStyleSheetElement.appendChild(xmlContentElement);
		// The stylesheet gets its own XMLContent wrapper inside SignatureStylesheet, separate from
		// the document's XMLContent.
		xmlContentElement.appendChild(this.doc_.importNode(signatureStyleSheet, true));
		this.xmlDocument_.appendChild(signatureStyleSheetElement);
		
		// The preview stylesheet is written only when both the name and the stylesheet are given;
		// if either is null, neither is written and no error is raised.
		if(previewStyleSheetFileName != null &&
		   previewStyleSheet != null)
		{
			Element previewStyleSheetElement =
				this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
			   								"mzs:PreviewStylesheet");
			this.xmlDocument_.appendChild(previewStyleSheetElement);
			
			Element previewFileName =
				this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
								   			"mzs:FileName");
			previewStyleSheetElement.appendChild(previewFileName);
			previewFileName.appendChild(this.doc_.createTextNode(previewStyleSheetFileName));
			
			Element previewSS =
				this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
		   									"mzs:XMLContent");
			previewStyleSheetElement.appendChild(previewSS);
			previewSS.appendChild(this.doc_.importNode(previewStyleSheet, true));
		}
	}

	public void addBinaryDocument(BinaryDocument document)
	{
		// TODO implement
	}

	/**
	 * Each call adds one Payload holding a BinaryDocument whose children are Base64Content,
	 * FileName and MIMEType, in that order.
	 */
	public void addPayLoadBinaryDocument(	InputStream binDoc,
								 			String fileName,
								 			String mimeType)
		throws IOException
	{
		if(binDoc == null)
		{
			throw new NullPointerException("InputStream must not be null.");
		}
		
		if(fileName == null)
		{
			throw new NullPointerException("FileName must not be null.");
		}
		
		if(mimeType == null)
		{
			throw new NullPointerException("MimeType must not be null.");
		}
		
		Element payLoad =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:Payload");
		
		Element binaryDocument =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:BinaryDocument");
		payLoad.appendChild(binaryDocument);
		
		Element base64 =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:Base64Content");
		binaryDocument.appendChild(base64);
		// Utils.inputStreamToBase64 turns the stream content into Base64 text here; an IOException
		// from it propagates, and then nothing is added to the payload list.
		base64.appendChild(this.doc_.createTextNode(Utils.inputStreamToBase64(binDoc)));

		Element file =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:FileName");
		binaryDocument.appendChild(file);
		file.appendChild(this.doc_.createTextNode(fileName));
		
		Element mime =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:MIMEType");
		binaryDocument.appendChild(mime);
		mime.appendChild(this.doc_.createTextNode(mimeType));
		
		this.payLoadElements_.addElement(payLoad);
	}
	
	/**
	 * Adds a Payload that points to a document by URL instead of carrying its bytes; md5Checksum
	 * may be null, and then MD5Checksum is left out.
	 */
	public void addPayLoadDocumentReference(	String url,
							 	String fileName,
							 	String mimeType,
								byte[] md5Checksum)
		throws ClientException
	{
		if(url == null)
		{
			throw new NullPointerException("URL must not be null.");
		}
		
		if(fileName == null)
		{
			throw new NullPointerException("FileName must not be null.");
		}
		
		if(mimeType == null)
		{
			throw new NullPointerException("MimeType must not be null.");
		}
		
		Element payLoad =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:Payload");
		
		Element documentReference =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:DocumentReference");
		payLoad.appendChild(documentReference);
		
		Element urlElement =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:URL");
		documentReference.appendChild(urlElement);
		urlElement.appendChild(this.doc_.createTextNode(url));

		Element file =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:FileName");
		documentReference.appendChild(file);
		file.appendChild(this.doc_.createTextNode(fileName));
		
		Element mime =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:MIMEType");
		documentReference.appendChild(mime);
		mime.appendChild(this.doc_.createTextNode(mimeType));
		
		if(md5Checksum != null)
		{
			Element md5 =
				this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
											"mzs:MD5Checksum");
			documentReference.appendChild(md5);
			try
			{
				// The raw checksum bytes are Base64 encoded; any failure becomes a
				// ClientException, and the partly built payload is then not added to the list.
				md5.appendChild(this.doc_.createTextNode(new String(Utils.base64Encoder(md5Checksum))));
			}
			catch(Exception e)
			{
				throw new ClientException("Error while encoding MD5 checksum: " + e.getMessage());
			}
		}
		
		this.payLoadElements_.addElement(payLoad);
	}

	/**
	 * With debug logging on, getRequest builds the request only so it can be logged as UTF-8 text;
	 * the send then goes to the inherited defaultAddress_.
	 */
	public DeliveryResponse sendDeliveryRequest()
		throws ClientException
	{
		if(this.log.isDebugEnabled())
		{
			// Each getRequest call creates a new root and moves the stored MetaData, XMLDocument
			// and Payload elements under it, because DOM appendChild detaches a node from its
			// former parent.
			Element request = getRequest();
			ByteArrayOutputStream baout = new ByteArrayOutputStream();
			try
			{
				Utils.serializeElement(request, baout);
				String serializedElement = new String(baout.toByteArray(), "UTF-8");
				this.log.debug("DeliveryRequest = " + serializedElement);
			}
			catch (IOException e)
			{
				// A serialization failure is only logged, and the send still goes ahead.
				this.log.debug("Unable to show request. (" + e.getMessage() + ")");
			}
		}
		return sendDeliveryRequest(defaultAddress_);
	}
	
	public DeliveryResponse sendDeliveryRequest(String address)
		throws ClientException
	{
		Element response = super.sendRequest(address);
		return parseResponse(response);
	}
	
	/**
	 * Sends a request element supplied by the caller instead of one built from this client's
	 * fields.
	 */
	public DeliveryResponse sendDeliveryRequest(String address,
										Element request)
	throws ClientException
	{
		Element response = super.sendRequest(address, request);
		return parseResponse(response);
	}
		
	/**
	 * Maps the first child of the response element to a typed delivery response;
	 * returns null if the child is missing or of an unknown type.
	 */
	public static DeliveryResponse parseResponse(Element response)
		throws ClientException
	{
		// The response element's own prefix is reused in every XPath step below, so its children
		// are looked up under that same prefix; a missing prefix is treated as empty.
		String prefix = response.getPrefix();
		if(prefix == null)
		{
			prefix = "";
		}
		
		try
		{
			String name = response.getLocalName();
			// child::* picks the first child element in document order, and its local name alone
			// decides the response type.
			Node responseNode = XPathAPI.selectSingleNode(response,
				"self::" + prefix + ":" + name + "/child::*");
			if(responseNode instanceof Element)
			{
				Element resp = (Element)responseNode;
				
				if(ResponseTypes.ERROR.equals(resp.getLocalName()))
				{
					// ERROR
					Node n = XPathAPI.selectSingleNode(response,
						"self::" + prefix + ":" + name + "/" + prefix + ":Error/" + prefix + ":AppDeliveryID/text()");
					// Each missing text field becomes an empty string; for example, an Error
					// without Code gives code "". DocumentReference below is the exception and
					// stays null when absent.
					String app = (n == null) ? "" : n.getNodeValue();
					
					n = XPathAPI.selectSingleNode(response,
						"self::" + prefix + ":" + name + "/" + prefix + ":Error/" + prefix + ":MZSDeliveryID/text()");
					String mzs = (n == null) ? "" : n.getNodeValue();
					
					n = XPathAPI.selectSingleNode(response,
						"self::" + prefix + ":" + name + "/" + prefix + ":Error/" + prefix + ":Code/text()");
					String code = (n == null) ? "" : n.getNodeValue();
					
					n = XPathAPI.selectSingleNode(response,
						"self::" + prefix + ":" + name + "/" + prefix + ":Error/" + prefix + ":Text/text()");
					String text = (n == null) ? "" : n.getNodeValue();
					
					n = XPathAPI.selectSingleNode(response,
						"self::" + prefix + ":" + name + "/" + prefix + ":Error/" + prefix + ":DocumentReference/text()");
					String docRef = (n == null) ? null : n.getNodeValue();

					ErrorDeliveryResponse ret =
						new ErrorDeliveryResponse(app, mzs, code, text, docRef);
					// The whole response element is kept as raw data on every returned response.
					ret.setRawData(response);
					return ret;
				}
				else if(ResponseTypes.PARTIAL_SUCCESS.equals(resp.getLocalName()))
				{
					// PARTIAL SUCCESS
					Node n = XPathAPI.selectSingleNode(response,
						"self::" + prefix + ":" + name + "/" + prefix +
						":PartialSuccess/" + prefix + ":AppDeliveryID/text()");
					// PartialSuccess and Success read only AppDeliveryID and MZSDeliveryID, and
					// each again defaults to an empty string.
					String app = (n == null) ? "" : n.getNodeValue();
					
					n = XPathAPI.selectSingleNode(response,
						"self::" + prefix + ":" + name + "/" + prefix +
						":PartialSuccess/" + prefix + ":MZSDeliveryID/text()");
					String mzs = (n == null) ? "" : n.getNodeValue();

					PartialSuccessDeliveryResponse ret =
						new PartialSuccessDeliveryResponse(	app,mzs);
					ret.setRawData(response);
					return ret;
				}
				else if(ResponseTypes.SUCCESS.equals(resp.getLocalName()))
				{
					// SUCCESS
					Node n = XPathAPI.selectSingleNode(response,
						"self::" + prefix + ":" + name + "/" + prefix +
						":Success/" + prefix + ":AppDeliveryID/text()");
					String app = (n == null) ? "" : n.getNodeValue();
					
					n = XPathAPI.selectSingleNode(response,
						"self::" + prefix + ":" + name + "/" + prefix +
						":Success/" + prefix + ":MZSDeliveryID/text()");
					String mzs = (n == null) ? "" : n.getNodeValue();

					SuccessDeliveryResponse ret =
						new SuccessDeliveryResponse(app,mzs);
					ret.setRawData(response);
					return ret;
				}
			}
		}
		catch(TransformerException e)
		{
			e.printStackTrace();
			// XPath failures are printed and rethrown as a ClientException that carries only the
			// message.
			throw new ClientException("Error while reading delivery response: " + e.getMessage());
		}
		
		return null;
	}
	
	public void deliver()
		throws DeliveryException
	{
		// TODO implement
	}

	/**
	 * Returns 16 lowercase hex characters made from 8 random bytes; any exception, such as
	 * SHA1PRNG being unavailable, is rethrown as a DeliveryException with its message.
	 */
	public String generateAppDeliveryID()
		throws DeliveryException
	{
		try
		{
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			byte[] bytes = new byte[8];
			random.nextBytes(bytes);
			return convertToHex(bytes);
		}
		catch(Exception e)
		{
			throw new DeliveryException(e.getMessage());
		}
	}
	
	/**
	 * Convert the given byte array to a hex string.
	 * @param bytes byte array to be converted
	 * @return string hex representation of the input byte-array
	 */
	private String convertToHex(byte[] bytes)
	{
		String ret = "";
		for (int i = 0; i < bytes.length; i++)
		{
			// Adding 256 forces three hex digits, and substring(1) drops the leading 1, leaving
			// two zero-padded digits. Byte 0x0A gives 266, then "10a", then "0a"; byte -1 masks to
			// 255, gives 511, then "1ff", then "ff".
			ret += Integer.toHexString(256 + ((int) bytes[i] & 0xFF)).substring(1);
		}
		return ret;
	}
	
	/**
	 * Assembles the request in the order Server (optional), Sender, Receiver, MetaData,
	 * XMLDocument (optional), then every payload; if the receiver or metadata is unset, it throws
	 * a NullPointerException.
	 */
	public Element getRequest()
		throws ClientException
	{
		Element root = this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
												"mzs:DeliveryRequest");
		// The namespace declarations are added as plain attributes, so both prefixes appear on the
		// root when it is serialized.
		root.setAttribute("xmlns:mzs", "http://reference.e-government.gv.at/namespace/moazs10/app2mzs#");
		root.setAttribute("xmlns:p", "http://reference.e-government.gv.at/namespace/persondata/20020228#");
		
		if(this.senderProfileID_ == null &&
		   this.senderKeyID_ == null)
		{
			throw new NullPointerException("Please define first both sender profile id and sender key id.");
		}
		
		if(this.receiver_ == null)
		{
			throw new NullPointerException("Receiver must not be null.");
		}
		
		if(this.metaData_ == null)
		{
			throw new NullPointerException("MetaData must not be null.");
		}
		
		// The Server block appears only after setServer has been called, and X509 appears inside
		// it only when a certificate was also given.
		if(this.server_ != null)
		{
			Element server =
				this.doc_.createElementNS(
					"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#", "mzs:Server");
			root.appendChild(server);
			
			Element zuseurlid =
				this.doc_.createElementNS(
					"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#", "mzs:ZUSEUrlID");
			zuseurlid.appendChild(
				this.doc_.createTextNode(server_));
			server.appendChild(zuseurlid);
			
			if(this.x509_ != null)
			{
				Element x509 =
					this.doc_.createElementNS(
						"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#", "mzs:X509");
				try
				{
					// The certificate's encoded bytes are Base64 encoded with the IAIK Util class;
					// any exception is wrapped in a ClientException.
					x509.appendChild(
						this.doc_.createTextNode(
							new String(Util.Base64Encode(x509_.getEncoded()))));
				}
				catch(Exception e)
				{
					throw new ClientException(e);
				}
				server.appendChild(x509);
			}
		}
		
		Element sender =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:Sender");
		root.appendChild(sender);
		
		Element profileid =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:ProfileID");
		profileid.appendChild(this.doc_.createTextNode(this.senderProfileID_));
		sender.appendChild(profileid);
		
		Element keyid =
			this.doc_.createElementNS(	"http://reference.e-government.gv.at/namespace/moazs10/app2mzs#",
										"mzs:SignatureKeyID");
		keyid.appendChild(this.doc_.createTextNode(this.senderKeyID_));
		sender.appendChild(keyid);

		// The receiver is passed false for German output before its element is built from doc_.
		receiver_.setUseGerman(false);
		root.appendChild(receiver_.toElement(this.doc_));
		
		root.appendChild(this.metaData_);
		
		if(this.xmlDocument_ != null)
		{
			root.appendChild(this.xmlDocument_);
		}
		
		// Payloads go in the order of the add calls, after everything else.
		for(int i=0;i<this.payLoadElements_.size();i++)
		{
			Element payLoad = (Element) this.payLoadElements_.elementAt(i);
			root.appendChild(payLoad);
		}
		
		return root;
	}

	/**
	 * main - Testmethoden zum MZSClient
	 */
	public static void main(String[] args)
		throws Exception
	{
		new MOAZSClientImpl();
	}

	public DeliveryResponse sendDeliveryRequest(
		String address,
		InputStream input)
		throws ClientException
	{
		Element response = super.sendRequest(address, input);
		return parseResponse(response);
	}

	/**
	 * Unlike setSenderData, these single setters store the value without a null check.
	 */
	public void setSenderProfileID(String profileID)
	{
		this.senderProfileID_ = profileID;
	}

	public void setKeyIdentifier(String keyID)
	{
		this.senderKeyID_ = keyID;
	}

	public void setServer(String url, X509Certificate certificate)
		throws ClientException
	{
		if(url == null)
		{
			throw new NullPointerException("URL must not be null.");
		}
		
		this.server_ = url;
		// A null certificate leaves any certificate from an earlier call in place, while the URL
		// is still replaced.
		if(certificate!=null)
		{
			this.x509_ = certificate;
		}
	}
}
