/*
 * Tests the delivery clients that ClientFactory hands out by type name: "mail", "robot", and an
 * unknown name that must raise ClientException. The mail test starts a local SMTP server, points
 * the mail client at it and reads the received message back part by part. The robot test uses the
 * robot helper, which writes a properties file and names it in a system property before asking the
 * factory for the client. It then waits for the log that the robot executable writes into the send
 * folder's sent subfolder.
 */
package asit.moa.client.deliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import asit.moa.client.ClientFactory;
import asit.moa.client.MOAClientsTest;
import asit.moa.client.deliver.mail.MailDeliveryClient;
import asit.moa.client.deliver.robot.RobotDeliveryClient;
import asit.moa.client.exception.ClientException;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Delivery by e-mail and through the delivery robot. */
public class DeliveryClientsTest {

	/**
	 * Each test gets a fresh temporary folder, which JUnit deletes afterwards, so robot files from
	 * one run never reach the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The mail with its attachments reaches the SMTP server. */
	@Test
	public void mailDelivery() throws Exception {
		// Port 0 lets the OS pick a free port; the real port is read back from the server when the
		// client is configured.
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			MailDeliveryClient client = (MailDeliveryClient) ClientFactory.getDeliveryClient("mail");
			client.setDefaultAddress("127.0.0.1");
			client.setDefaultPort(smtp.getSmtp().getPort());
			client.setMailSenderAddress("behoerde@example.org");
			client.setReceiver(MOAClientsTest.adressat());
			client.addPayLoadBinaryDocument(new ByteArrayInputStream("Hallo".getBytes()), "anhang.txt", "text/plain");
			client.addPayLoadBinaryDocument(new ByteArrayInputStream("<b:Bescheid xmlns:b='urn:b'/>".getBytes()), "bescheid.xml", "text/xml");
			client.deliver();
			// Delivery may finish after deliver() returns, so this waits up to 10 seconds for
			// exactly one message before reading it.
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("Zustellung", mail.getSubject());
			assertEquals("Max Mustermann <max@example.org>", mail.getAllRecipients()[0].toString());
			Multipart parts = (Multipart) mail.getContent();
			// One text body plus one part per attachment: two attachments give 3 parts, with the
			// attachments in the order they were added.
			assertEquals(3, parts.getCount());
			// Mail bodies use CRLF line ends, so carriage returns are stripped before matching the
			// list that names each attachment on its own " - name" line.
			assertTrue(parts.getBodyPart(0).getContent().toString().replace("\r", "").contains(" - anhang.txt\n - bescheid.xml"));
			assertEquals("anhang.txt", parts.getBodyPart(1).getFileName());
			assertEquals("bescheid.xml", parts.getBodyPart(2).getFileName());
		} finally {
			// Stopped in finally so a failed assertion does not leave the SMTP port bound.
			smtp.stop();
		}
	}

	/**
	 * The robot's files go to the send folder and deliver() runs the robot program on them, also where the
	 * folder's path has a space; a document given its delivery number keeps it.
	 */
	@Test
	public void robotDelivery() throws Exception {
		// The space in the folder name checks that paths handed to the robot program are not split
		// at spaces.
		File dir = tmp.newFolder("robot dir");
		RobotDeliveryClient client = robot(dir);
		File send = new File(dir, "send"), sender = new File(dir, "sender.xml");
		client.addDocument("<b:Bescheid xmlns:b='urn:b'/>", "Mustermann", "Max", "max@example.org", null, "xml");
		client.addDocument("<b:Bescheid xmlns:b='urn:b'/>", "Mustermann", "Max", "max@example.org", "4711", "xml");
		client.deliver();
		File log = new File(send, "sent/delivered.log");
		// Polls at most 100 times at 100 ms, about 10 seconds, until the log exists and holds both
		// lines, because the robot program writes it after deliver() may already have returned.
		for (int i = 0; i < 100 && (!log.exists() || Files.readAllLines(log.toPath()).size() < 2); i++)
			Thread.sleep(100);
		// The file name joins family name, given name and e-mail with '+'; the document without a
		// delivery number gets suffix _0, and the one given 4711 gets _4711.
		String name = "Mustermann+Max+max@example.org+++N+_0.xml";
		// Every log line continues with the e-mail, then the sender file, web service URL,
		// notification address and LDAP URL from the properties written by robot().
		String line = " max@example.org " + sender.getPath() + " http://127.0.0.1:1/zustellung behoerde@example.org ldap://127.0.0.1:1\n";
		// The two lines must appear in the order the documents were added.
		assertEquals(name + line + name.replace("_0", "_4711") + line, new String(Files.readAllBytes(log.toPath())));
		assertEquals("<b:Bescheid xmlns:b='urn:b'/>", new String(Files.readAllBytes(new File(send, "sent/" + name).toPath())));
	}

	/** A robot client on the robot stand-in: its send folder dir/send, its sender file dir/sender.xml. */
	public static RobotDeliveryClient robot(File dir) throws Exception {
		File send = new File(dir, "send"), sender = new File(dir, "sender.xml");
		send.mkdir();
		Files.write(sender.toPath(), "<Sender/>".getBytes());
		Properties p = new Properties();
		p.setProperty("robot.senddir", send.getPath());
		p.setProperty("robot.senderxml", sender.getPath());
		p.setProperty("robot.webserviceurl", "http://127.0.0.1:1/zustellung");
		p.setProperty("robot.notificationmail", "behoerde@example.org");
		p.setProperty("robot.ldapurl", "ldap://127.0.0.1:1");
		// Resolved against the working directory and made canonical, so the executable path stays
		// absolute whatever folder the robot runs in.
		p.setProperty("robot.executable", new File("../stubs/bin/deliveryrobot").getCanonicalPath());
		File props = new File(dir, "robot.properties");
		p.store(new FileOutputStream(props), null);
		// The properties file is named before the factory call below, which is where the robot
		// client is created.
		System.setProperty("delivery.robot.properties", props.getPath());
		return (RobotDeliveryClient) ClientFactory.getDeliveryClient("robot");
	}

	/**
	 * Passes only if the factory refuses the unknown type "fax" with ClientException.
	 */
	@Test(expected = ClientException.class)
	public void unknownDeliveryType() throws Exception {
		ClientFactory.getDeliveryClient("fax");
	}
}
