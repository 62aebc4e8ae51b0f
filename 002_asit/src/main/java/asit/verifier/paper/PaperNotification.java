/*
 * Rebuilds a recipient notification that was delivered on paper as signed XML, then either
 * verifies it or renders it as PDF. Callers first fill in all data through the setters, including
 * certificate, private key and verify client; every field starts null, and getSignedDocument
 * dereferences the dates, signing time, signature value and client without checks. Both
 * verifySignature and getPDFNotification call getSignedDocument. It builds the
 * n:RecipientNotification tree and creates an enveloped signature over it for the printed signing
 * time. It then overwrites the computed SignatureValue with the printed base64 value, so the
 * result stands or falls with the printed signature.
 */
package asit.verifier.paper;

import asit.common.Utils;
import asit.moa.client.util.MoaUtils;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.algorithms.TransformImplEnvelopedSignature;
import iaik.security.rsa.RSAPrivateKey;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A recipient notification (Zustellungsverstaendigung) delivered on paper: its
 * data and the signature value printed on it. The signature is rebuilt with the
 * signer's certificate for the printed signing time, the printed value is put
 * in and the result is verified by MOA-SP.
 */
public class PaperNotification {

	/**
	 * Namespace of every element created by add; the root binds it to the prefix n.
	 */
	private static final String NS = "http://reference.e-government.org/namespace/zuse/recipientnotification/10#";

	protected String senderName_ = null;
	protected String deliveryId_ = null;
	protected String deliveryQuality_ = null;
	protected Date firstNotification_ = null;
	protected Date dueDate_ = null;
	protected String base64SignatureValue_ = null;
	protected String municipality_ = null;
	protected String recipientAdressLine_ = null;
	protected String recipientName_ = null;
	protected String recipientPostalCode_ = null;
	/**
	 * Kept as the printed text; it is trimmed and passed to signature generation without being
	 * parsed, so a null value fails there.
	 */
	protected String signingTime_ = null;
	protected X509Certificate cert_ = null;
	/**
	 * Used only to let generateNotificationSignature build the signature structure; the value it
	 * produces is replaced by the printed one afterwards.
	 */
	protected RSAPrivateKey key_ = null;
	protected VerifySignatureClient client_ = null;

	public void setSenderName(String senderName) {
		senderName_ = senderName;
	}

	public void setDeliveryId(String deliveryId) {
		deliveryId_ = deliveryId;
	}

	public void setDeliveryQuality(String deliveryQuality) {
		deliveryQuality_ = deliveryQuality;
	}

	public void setFirstNotification(Date firstNotification) {
		firstNotification_ = firstNotification;
	}

	public void setDueDate(Date dueDate) {
		dueDate_ = dueDate;
	}

	public void setBase64SignatureValue(String base64SignatureValue) {
		base64SignatureValue_ = base64SignatureValue;
	}

	public void setMunicipality(String municipality) {
		municipality_ = municipality;
	}

	public void setRecipientAdressLine(String recipientAdressLine) {
		recipientAdressLine_ = recipientAdressLine;
	}

	public void setRecipientName(String recipientName) {
		recipientName_ = recipientName;
	}

	public void setRecipientPostalCode(String recipientPostalCode) {
		recipientPostalCode_ = recipientPostalCode;
	}

	public void setSigningTime(String signingTime) {
		signingTime_ = signingTime;
	}

	public void setCert(X509Certificate cert) {
		cert_ = cert;
	}

	public void setKey(RSAPrivateKey key) {
		key_ = key;
	}

	public void setClient(VerifySignatureClient client) {
		client_ = client;
	}

	/**
	 * The notification n:RecipientNotification with its dsig:Signature, whose
	 * value is the printed one.
	 */
	protected Document getSignedDocument() throws Exception {
		// The printed value is checked before any document is built.
		Utils.checkBase64Signature(base64SignatureValue_);
		Document doc = Utils.createEmptyDocumentNS();
		Element root = doc.createElementNS(NS, "n:RecipientNotification");
		// Declares the n prefix on the root explicitly, so the binding is present wherever the
		// tree is serialised or canonicalised.
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:n", NS);
		doc.appendChild(root);
		// Writes dates as year-month-day with the time of day dropped; a null firstNotification_
		// or dueDate_ makes format throw.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// The order of these calls fixes the order of the signed children, so changing it changes
		// the content the printed signature must match.
		add(root, "Sender", senderName_);
		add(root, "DeliveryID", deliveryId_);
		add(root, "DeliveryQuality", deliveryQuality_);
		// Null text gives an empty container that the four recipient elements below are added to.
		Element recipient = add(root, "Recipient", null);
		add(recipient, "Name", recipientName_);
		add(recipient, "AddressLine", recipientAdressLine_);
		add(recipient, "PostalCode", recipientPostalCode_);
		add(recipient, "Municipality", municipality_);
		add(root, "FirstNotification", format.format(firstNotification_));
		add(root, "DueDate", format.format(dueDate_));

		// The enveloped-signature transform removes the signature from the digested content before
		// canonical XML normalises it.
		Transform[] transforms = { new TransformImplEnvelopedSignature(), new TransformImplCanonicalXML() };
		// The root's child count passed here is six: Sender, DeliveryID, DeliveryQuality,
		// Recipient, FirstNotification and DueDate.
		MoaUtils.generateNotificationSignature(doc, "signature-1-1", "reference-1-1", "etsi-signed-1-1",
				signingTime_.trim(), transforms, "/n:RecipientNotification", root.getChildNodes().getLength(), key_,
				cert_);
		// Puts the printed value in place of the computed one with all whitespace removed, so a
		// value printed over several lines becomes one unbroken base64 string.
		XPathAPI.selectSingleNode(doc, "//dsig:SignatureValue/text()", root)
				.setNodeValue(base64SignatureValue_.replaceAll("\\s", ""));
		return doc;
	}

	/**
	 * Creates an n-prefixed child in the parent's document, adds a text node only for non-null
	 * text, and returns the child so nested elements can be added to it.
	 */
	private static Element add(Element parent, String name, String text) {
		Element e = parent.getOwnerDocument().createElementNS(NS, "n:" + name);
		if (text != null)
			e.appendChild(parent.getOwnerDocument().createTextNode(text));
		parent.appendChild(e);
		return e;
	}

	/** Verifies the signed notification with MOA-SP at moaspUrl. */
	public VerifyResult verifySignature(String moaspUrl) throws Exception {
		// The document is rebuilt on every call; content and signature location must be set on the
		// client before the request is sent.
		client_.setContent(getSignedDocument().getDocumentElement());
		client_.setSignatureLocation("//dsig:Signature");
		return client_.sendVerifyRequest(moaspUrl);
	}

	/**
	 * Renders the signed notification as PDF: the XSL turns it into XSL-FO,
	 * Apache FOP makes the PDF.
	 */
	public InputStream getPDFNotification(InputStream xslFo) throws Exception {
		// The PDF is collected in memory and returned as a stream over the finished bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// FOP resolves relative references against the current working directory.
		Fop fop = FopFactory.newInstance(new File(".").toURI()).newFop(MimeConstants.MIME_PDF, out);
		// The XSL output goes as SAX events straight into FOP, so the rendered document carries
		// the printed signature value.
		TransformerFactory.newInstance().newTransformer(new StreamSource(xslFo))
				.transform(new DOMSource(getSignedDocument()), new SAXResult(fop.getDefaultHandler()));
		return new ByteArrayInputStream(out.toByteArray());
	}
}
