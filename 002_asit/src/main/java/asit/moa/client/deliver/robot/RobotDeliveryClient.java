/*
 * Adapts the DeliveryClient interface to a DeliveryRobotWrapper that is configured from a
 * properties file whose path comes from the system property delivery.robot.properties. Documents
 * are queued with addDocument, either as a String or as a stream read fully and decoded as UTF-8,
 * and deliver() then hands the queue to the wrapper. addPayLoadBinaryDocument takes its receiver
 * from setReceiver, so setReceiver must be called first. The request-sending, address and SSL
 * methods of the interface do nothing here or return null.
 */
package asit.moa.client.deliver.robot;

import asit.common.Utils;
import asit.moa.client.deliver.DeliveryClient;
import asit.moa.client.deliver.DeliveryRobotWrapper;
import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.deliver.address.KompNatuerlichePerson;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.DeliveryException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;

import org.w3c.dom.Element;

/**
 * This Class implements the class DeliveryClient using the DeliveryRobot.
 */
public class RobotDeliveryClient implements DeliveryClient {

	protected Properties properties_ = null;
	protected DeliveryRobotWrapper deliveryRobot_ = null;
	protected Adressat receiver_ = null;

	public RobotDeliveryClient() {
		properties_ = new Properties();
		try {
			properties_.load(new FileInputStream(System.getProperty("delivery.robot.properties")));
		} catch (IOException e) {
			// On an IOException the trace is printed and construction goes on with an empty or
			// partly loaded property set, so the getProperty calls below can return null.
			e.printStackTrace();
		}
        // The six robot.* keys are passed in the wrapper's constructor order, and robot.executable
        // is the only one wrapped in a File.
        deliveryRobot_ = new DeliveryRobotWrapper(properties_.getProperty("robot.senddir"), properties_.getProperty("robot.senderxml"), 
        		properties_.getProperty("robot.webserviceurl"), 
        		properties_.getProperty("robot.notificationmail"), properties_.getProperty("robot.ldapurl"), new File(properties_.getProperty("robot.executable")));
        
	}
	/**
	 * add the document, which has a content of a String to the DeliveryQueue
	 */
	public void addDocument(String content, String receiverSurName, String receiverGivenName, String receiverEmail, String deliveryNumber, String fileExtension)
			throws DeliveryException {
		
		// The content is passed to Utils.replaceVariable together with the declaration of the xml
		// prefix and an empty replacement string.
		String deliverContent = Utils.replaceVariable(content, "xmlns:xml=\"http://www.w3.org/XML/1998/namespace\"", "");
		// When the caller gives no delivery number, the wrapper generates one.
		deliveryRobot_.addDocToSend(deliverContent, receiverSurName, receiverGivenName, receiverEmail, deliveryNumber != null ? deliveryNumber : deliveryRobot_.generateDeliverNumber(), fileExtension);
	}
	/**
	 * add the document, which has a content of an InputStream to the DeliveryQueue
	 */
	public void addDocument(InputStream is, String receiverSurName, String receiverGivenName, String receiverEmail, String deliveryNumber, String fileExtension) throws DeliveryException {
		// The whole stream is buffered in memory. It is not closed here, so the caller still owns
		// it.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int ch = 0;
		try {
			// The stream is read one byte at a time until read() returns -1 at end of stream.
			while ( (ch = is.read()) != -1 )
				out.write(ch);
		
			// The bytes are decoded as UTF-8 before the same namespace replacement that the String
			// overload applies.
			String deliverContent = Utils.replaceVariable(out.toString("UTF-8"), "xmlns:xml=\"http://www.w3.org/XML/1998/namespace\"", "");
			deliveryRobot_.addDocToSend(deliverContent, receiverSurName, receiverGivenName, receiverEmail, deliveryNumber != null ? deliveryNumber : deliveryRobot_.generateDeliverNumber(), fileExtension);
			
		} catch (IOException e) {
			e.printStackTrace();
			// Only the message of the IOException is carried over into the DeliveryException.
			throw new DeliveryException (e.getMessage());
		}
	}
	/**
	 * starts the DeliveryRobot on the documents added
	 */
	@Override
	public void deliver() throws DeliveryException {
		deliveryRobot_.deliverDocuments();
	}
	/**
	 * generates a deliver-number using the deliveryRobot
	 */
	public String generateDeliveryNumber() {
		return deliveryRobot_.generateDeliverNumber();
	}

	@Override
	public Element getRequest() throws ClientException {
		return null;
	}

	@Override
	public Element sendRequest(String address) throws ClientException {
		return null;
	}

	@Override
	public Element sendRequest(String address, InputStream is)
			throws ClientException {
		return null;
	}
	@Override
	public void setClientAuthStore(String fileLocation, String password) {
		
	}
	@Override
	public void setDefaultAddress(String address) {
		
	}
	/**
	 * adds the document for the receiver set before, by his names, his e-mail address and the file's extension
	 */
	@Override
	public void addPayLoadBinaryDocument(InputStream binDoc, String fileName, String mimeType)
		throws IOException {
		// receiver_ must already be set through setReceiver, and its person must be a
		// KompNatuerlichePerson, otherwise the cast throws a ClassCastException.
		KompNatuerlichePerson person = (KompNatuerlichePerson) receiver_.getPerson();
		try {
			// The extension is the text after the last dot. For "report.pdf", lastIndexOf gives 6
			// and the substring starting at 7 is "pdf". A name with no dot gives -1 + 1 = 0, so
			// the whole name is used. mimeType is not used.
			addDocument(binDoc, person.getPFamilienname(), person.getPVorname(), receiver_.getAInternetAdress(), null,
					fileName.substring(fileName.lastIndexOf('.') + 1));
		} catch (DeliveryException e) {
			// The DeliveryException is rethrown as an IOException to match the exception this
			// method declares.
			throw new IOException(e.getMessage());
		}
	}
	/**
	 *not used
	 */
	public void setSSLTrustStore(String fileLocation, String password) {}
	/**
	 *not used
	 */
	@Override
	public void setSSLTrustStore(String fileLocation, String password,
			String type) {}
	
	/**
	 *not used
	 */                    
	@Override
	public void setSSLSocketFactory(SSLSocketFactory factory) {}
	@Override
	public void setHostNameVerifierEnabled(boolean enabled) {}
	
	/**
	 * sets the receiver of the documents added by addPayLoadBinaryDocument
	 */
	@Override
	public void setReceiver(Adressat receiver) {
		receiver_ = receiver;
	}
}
