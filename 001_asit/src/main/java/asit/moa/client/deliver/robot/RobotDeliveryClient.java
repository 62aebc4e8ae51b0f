/*
 * Hands XML delivery documents to a delivery robot wrapper whose settings come from a properties
 * file named by the delivery.robot.properties system property. The constructor loads that file and
 * builds the wrapper once. Each addDocument overload then turns its input into a string, removes
 * the xml namespace declaration and passes it on with the receiver data. The request, SSL and
 * receiver methods of the interface hold no logic here.
 */
package asit.moa.client.deliver.robot;

import asit.common.Utils;
import asit.moa.client.deliver.DeliveryClient;
import asit.moa.client.deliver.DeliveryRobotWrapper;
import asit.moa.client.deliver.address.Adressat;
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

public class RobotDeliveryClient implements DeliveryClient
{
	/**
	 * Filled once by the constructor and read only there, to supply the six robot settings.
	 */
	protected Properties properties_ = null;
	
	/**
	 * Created in the constructor and shared by both addDocument overloads and
	 * generateDeliveryNumber.
	 */
	protected DeliveryRobotWrapper deliveryRobot_ = null;
	
	public RobotDeliveryClient()
	{
		properties_ = new Properties();
		try {
			properties_.load(new FileInputStream(System.getProperty("delivery.robot.properties")));
		} catch (IOException e) {
			// If loading fails, the trace is printed and construction goes on, so each getProperty
			// below may return null.
			e.printStackTrace();			
		}      
	       // The executable path is wrapped in a File, and File rejects a null path with a
	       // NullPointerException.
	       deliveryRobot_ = new DeliveryRobotWrapper(
	    		   properties_.getProperty("robot.senddir"),
	    		   properties_.getProperty("robot.senderxml"),
	    		   properties_.getProperty("robot.webserviceurl"),
	    		   properties_.getProperty("robot.notificationmail"),
	    		   properties_.getProperty("robot.ldapurl"),
	    		   new File(properties_.getProperty("robot.executable")));
	}

	@Override
	public Element getRequest() throws ClientException {
		return null;
	}

	@Override
	public Element sendRequest(String address) throws ClientException {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see asit.moa.client.Client#setDefaultAddress(java.lang.String)
	 */
	@Override
	public void setDefaultAddress(String address) {
	}

	/*
	 * (non-Javadoc)
	 * @see asit.moa.client.deliver.DeliveryClient#addPayLoadBinaryDocument(java.io.InputStream, java.lang.String, java.lang.String)
	 */
	@Override
	public void addPayLoadBinaryDocument(InputStream binDoc, String fileName,
			String mimeType) throws IOException {
	}

	/*
	 * (non-Javadoc)
	 * @see asit.moa.client.Client#setSSLTrustStore(java.lang.String, java.lang.String)
	 */
	@Override
	public void setSSLTrustStore(String fileLocation, String password) {
	}

	/*
	 * (non-Javadoc)
	 * @see asit.moa.client.Client#setSSLSocketFactory(javax.net.ssl.SSLSocketFactory)
	 */
	@Override
	public void setSSLSocketFactory(SSLSocketFactory factory) {
	}

	/*
	 * (non-Javadoc)
	 * @see asit.moa.client.Client#setHostNameVerifierEnabled(boolean)
	 */
	@Override
	public void setHostNameVerifierEnabled(boolean value) {
	}

	@Override
	public Element sendRequest(String address, InputStream is)
			throws ClientException {
		return null;
	}

	public void addDocument(String content,String receiverSurName, String receiverGivenName, String receiverEmail,String deliveryNumber, String fileExtension) throws DeliveryException 
	{
		// Only this exact attribute text, with double quotes, is removed, so a whitespace
		// character before it stays in the content.
		content = asit.common.Utils.replaceVariable(content, "xmlns:xml=\"http://www.w3.org/XML/1998/namespace\"", "");
			deliveryRobot_.addDocToSend(content, receiverSurName, receiverGivenName, receiverEmail,deliveryNumber,fileExtension);
	}

	public void addDocument(InputStream is,String receiverSurName, String receiverGivenName, String receiverEmail,String deliveryNumber, String fileExtension) throws DeliveryException 
	{
		// The whole stream is buffered in memory before decoding, so multi-byte UTF-8 characters
		// are never split across reads.
		ByteArrayOutputStream out = new ByteArrayOutputStream(); 
		try {
			int ch;
			// Copies one byte at a time until read returns -1 at end of stream; the stream is not
			// closed here.
			while((ch=is.read())!=-1)
				out.write(ch);
			String DeliveryContent = out.toString("UTF-8");
			DeliveryContent = asit.common.Utils.replaceVariable(DeliveryContent, "xmlns:xml=\"http://www.w3.org/XML/1998/namespace\"", "");
			deliveryRobot_.addDocToSend(DeliveryContent, receiverSurName, receiverGivenName, receiverEmail, deliveryNumber,fileExtension);
		} catch (IOException e) {
			e.printStackTrace();
			// The resulting DeliveryException carries the IOException message as both its message
			// and its HTML message.
			throw new DeliveryException(e.getMessage());
		}
	}
	
	
	public void deliver() throws DeliveryException 
	{
	}
	
	public String generateDeliveryNumber()
	{
		// The number comes from the wrapper; callers can pass it as the deliveryNumber of
		// addDocument.
		return deliveryRobot_.generateDeliverNumber();
	}
	/*
	 * (non-Javadoc)
	 * @see asit.moa.client.deliver.DeliveryClient#setReceiver(asit.moa.client.deliver.address.Adressat)
	 */
	@Override
	public void setReceiver(Adressat data) {
	}

	/*
	 * (non-Javadoc)
	 * @see asit.moa.client.Client#setClientAuthStore(java.lang.String, java.lang.String)
	 */
	@Override
	public void setClientAuthStore(String fileLocation, String password) {
	}

	/*
	 * (non-Javadoc)
	 * @see asit.moa.client.Client#setSSLTrustStore(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void setSSLTrustStore(String fileLocation, String password,
			String type) {
	}

}
