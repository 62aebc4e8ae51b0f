/*
 * Sends a delivery as one SMTP e-mail. Callers set the receiver, sender, subject, text or HTML
 * body, BCC recipients and attachments through setters, then call deliver(). deliver() checks the
 * receiver and builds a MIME multipart message: the first part is the body and each later part is
 * one attachment. It then sends the message through the host and port held in fields. deliver()
 * changes mailText_ in place, and any failure surfaces as a DeliveryException.
 */
package asit.moa.client.deliver.mail;

import asit.bescheid.NotificationUtils;
import asit.common.BufferDataSource;
import asit.common.Utils;
import asit.moa.client.AbstractClient;
import asit.moa.client.deliver.DeliveryClient;
import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.deliver.address.KompNatuerlichePerson;
import asit.moa.client.deliver.moazs.BinaryDocument;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.DeliveryException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.w3c.dom.Element;

/**
 * This is a mail client for the MOA framework. It sends an e-mail to the given
 * adressat with all binary documents as attachments. 
 * xml documents are not supported at the moment and will be interpreted as a binary 
 * document.
 *
 */
public class MailDeliveryClient extends AbstractClient implements DeliveryClient {

	
	protected String mailSubject_ = "Zustellung";
	
	/**
	 * Used as the personal (display) name of the From address, not as the address itself.
	 */
	protected String mailSenderName_ = "no-reply@sender.example";
	/**
	 * The From address; it has no default and is set only through setMailSenderAddress.
	 */
	protected String mailSenderAddress_;
	
	/**
	 * Plain-text body, used only while htmlBody_ is null; deliver() appends one line per
	 * attachment to it.
	 */
	protected String mailText_ = "Folgende Anlagen sind enthalten:\n\n";
	
	protected Properties properties_ = null;
	protected Adressat personData_ = null;
	/**
	 * Holds BinaryDocument objects; their order here is the attachment order in the mail.
	 */
	protected ArrayList binaryDocuments_ = new ArrayList();
	protected int defaultPort_ = 25;
	/**
	 * When non-null, replaces the plain-text body. A null htmlBodyCharset_ makes deliver() declare
	 * UTF-8.
	 */
	protected String htmlBody_ = null;
	protected String htmlBodyCharset_ = null;
	
	/**
	 * BCC addresses as strings, each parsed as an InternetAddress during deliver().
	 */
	protected List bcc_ = new ArrayList();
	
	/**
	 * Constructor of Service
	 * @throws ClientException
	 */
	public MailDeliveryClient() throws ClientException {
		// defaultAddress_ comes from AbstractClient and is used as the SMTP host.
		this.defaultAddress_ = "smtp.mailhost.example"; //default SMTP mailserver
	}

	public void addBCCRecipient(String recipient) {
		this.bcc_.add(recipient);
	}
	public void setHTMLBody(String content) {
		this.htmlBody_ = content;
	}
	public void setHTMLBody(String content, String charset) {
		this.htmlBody_ = content;
		this.htmlBodyCharset_ = charset;
	}
	public void setDefaultPort(int port) {
		this.defaultPort_ = port;
	}
	/**
	 * This method sends an e-mail over the SMTP-Server which
	 * is defined by defaultAddres_. 
	 * The adressat of the e-mail is the given Adressat in setReceiver(). The
	 * e-mail address in this adressat must be set.
	 * The subject of the e-mail can be changed using the method setMailSubject().
	 * The mailtext also can be modified with the method setMailText(). The PayLoad
	 * Documents can be added with the method addPayLoadBinaryDocument.
	 */
	@Override
	public void deliver() throws DeliveryException {
		// Both the receiver and its e-mail address are required, and they are checked before any
		// MIME object is built.
		if(this.personData_ == null)
			throw new DeliveryException("No receiver for e-mail delivery specified.");
		if(NotificationUtils.isEmpty(personData_.getAInternetAdress()))
			throw new DeliveryException("No e-mail for delivery specified.");
		
		// create the message part 
		BodyPart messageBodyPart = new MimeBodyPart();
		
		try {
			Properties props = new Properties();
			// The properties are built fresh on each call, so host and port changes apply to the
			// next deliver().
			props.put("mail.smtp.host", this.defaultAddress_);
			
			props.put("mail.smtp.port", String.valueOf(this.defaultPort_));

			// Get session
			javax.mail.Session session = javax.mail.Session.getInstance(props, null);

			// Define message
			MimeMessage message = new MimeMessage(session);
			
			// The UTF-8 charset lets the sender name carry non-ASCII characters.
			message.setFrom(new InternetAddress(mailSenderAddress_, mailSenderName_, "UTF-8"));
			
			String recipientAddress = personData_.getAInternetAdress();
			
			// A name is built only for a KompNatuerlichePerson. Vorname "Anna" and Familienname
			// "Muster" give "Anna Muster", a lone Familienname gives "Muster", and neither gives
			// "".
			String recipientName = "";
			if(personData_.getPerson() != null && 
				personData_.getPerson() instanceof KompNatuerlichePerson) {
				KompNatuerlichePerson p = (KompNatuerlichePerson)personData_.getPerson();
				if(p.getPVorname() != null) {
					recipientName += p.getPVorname();
					if(p.getPFamilienname() != null)
						recipientName += " ";
				}
					
				if(p.getPFamilienname() != null)
					recipientName += p.getPFamilienname();

			}


			// An empty name means the recipient is added as a bare address with no personal name.
			if("".equals(recipientName)) {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipientAddress));	
			} else {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipientAddress, recipientName, "UTF-8"));
			}
			
			
			// A malformed BCC entry throws while it is parsed and ends up in the catch block
			// below.
			for(int i = 0; i < this.bcc_.size() ; i++) {
				String bcc = (String) this.bcc_.get(i);
				message.addRecipient(Message.RecipientType.BCC, new InternetAddress(bcc));	

			}
			
			message.setSubject(mailSubject_);
			
			Multipart multipart = new MimeMultipart();
			
			
			messageBodyPart = new MimeBodyPart();
			// The HTML body wins over the plain text. An explicit charset overrides the UTF-8
			// default.
			if(this.htmlBody_ == null)
				messageBodyPart.setText(this.mailText_);
			else if(this.htmlBodyCharset_ == null)
					messageBodyPart.setContent(this.htmlBody_, "text/html; charset=UTF-8");
				else
					messageBodyPart.setContent(this.htmlBody_, "text/html; charset=" + this.htmlBodyCharset_);
			multipart.addBodyPart(messageBodyPart);
			
			// add binary documents from payLoad
			for(int i = 0; i < this.binaryDocuments_.size(); i++) {
				BinaryDocument bdoc = (BinaryDocument) this.binaryDocuments_.get(i);
				// The file name is appended whatever the body type, but the text is only used when
				// there is no HTML body.
				mailText_ += " - " + bdoc.getFileName() + "\n";
				// Text/xml content is read fully into memory and the xmlns:xml declaration is
				// removed. A new stream is then set on the same BinaryDocument, so the caller's
				// object is changed.
				if(bdoc.getMimeType().equals("text/xml")) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					Utils.dumpInputOutputStream(bdoc.getInputStream(), bos);
					String deliverContent = Utils.replaceVariable(bos.toString(), "xmlns:xml=\"http://www.w3.org/XML/1998/namespace\"", "");
					bdoc.setInputStream(new ByteArrayInputStream(deliverContent.getBytes()));
				}
				messageBodyPart = new MimeBodyPart();
				// BufferDataSource wraps the document, and setFileName gives the attachment its
				// name in the mail client.
				DataSource source = new BufferDataSource(bdoc);
				messageBodyPart.setDataHandler(new DataHandler(source));
				messageBodyPart.setFileName(bdoc.getFileName());
				multipart.addBodyPart(messageBodyPart);
			}
			// Overwrites the first part with the extended text. For one file a.pdf, the text
			// becomes "Folgende Anlagen sind enthalten:\n\n - a.pdf\n".
			if(this.htmlBody_ == null)
				multipart.getBodyPart(0).setText(this.mailText_);
			
			message.setContent(multipart);
			
			// Send message
			session.getTransport("smtp");
			Transport.send(message);
		} catch(Exception e) {
			// Any exception is printed, and only its message text is carried into the
			// DeliveryException.
			e.printStackTrace();
			throw new DeliveryException(e.getMessage());
		}
	}

	@Override
	public void setReceiver(Adressat data) {
		// Sets the same field as setPersonData.
		this.personData_ = data;
	}
	
	@Override
	public void addPayLoadBinaryDocument(final InputStream is, final String fileName, final String mimeType){
		this.binaryDocuments_.add(new BinaryDocument(is, fileName, mimeType));
	}
	public void addPayLoadBinaryDocument(final BinaryDocument bdoc){
		this.binaryDocuments_.add(bdoc);
	}
	@Override
	public Element getRequest() throws ClientException{
		// Mail delivery has no XML request, so null is returned.
		return null;
	}

	@Override
	public Element sendRequest(String serviceUrl) throws ClientException{
		return null;
	}	

	@Override
	public void setDefaultAddress(String defaultAddress) {
		this.defaultAddress_ = defaultAddress;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject_ = mailSubject;
	}

	public void setMailText(String mailText) {
		this.mailText_ = mailText;
	}

	public void setPersonData(Adressat personData) {
		this.personData_ = personData;
	}
	public void setMailSender(String mailSender) {
		// Sets the display name only; the address is set by setMailSenderAddress.
		this.mailSenderName_ = mailSender;
	}
	public String getMailSenderAddress() {
		return mailSenderAddress_;
	}
	public void setMailSenderAddress(String mailSenderAddress) {
		this.mailSenderAddress_ = mailSenderAddress;
	}
	
	
}
