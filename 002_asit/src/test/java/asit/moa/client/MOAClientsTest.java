/*
 * Runs the MOA client classes and NotificationUtils against local SOAP servers for signature
 * creation (MoaSS), verification (MoaSP), login (MoaID) and delivery (MoaZS), plus a JDK
 * HttpServer that collects the delivery results MoaZS posts back. All servers start once per
 * class. Helper methods build signature requests (enveloped, sign), verify requests (verify) and
 * configured delivery clients (moazsClient, adressat); enveloped is also used by
 * WebApplicationTest. Because delivery is asynchronous, tests poll the outbox folder or the
 * notified queue until the expected file or message arrives.
 */
package asit.moa.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import asit.bescheid.Bescheid;
import asit.bescheid.NotificationUtils;
import asit.common.Utils;
import asit.moa.client.deliver.DeliveryClientsTest;
import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.deliver.address.KompNatuerlichePerson;
import asit.moa.client.deliver.moazs.DeliveryResponse;
import asit.moa.client.deliver.moazs.ErrorDeliveryResponse;
import asit.moa.client.deliver.moazs.MOAZSClient;
import asit.moa.client.deliver.moazs.MOAZSClientImpl;
import asit.moa.client.deliver.robot.RobotDeliveryClient;
import asit.moa.client.exception.DeliveryException;
import asit.moa.client.exception.RequestException;
import asit.moa.client.id.MOAIDClient;
import asit.moa.client.id.MOAIDPrincipal;
import asit.moa.client.sign.CreateSignatureClient;
import asit.moa.client.sign.SignReference;
import asit.moa.client.sign.SingleSignatureInfo;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.algorithms.TransformImplEnvelopedSignature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import stubs.moa.MoaID;
import stubs.moa.MoaSP;
import stubs.moa.MoaSS;
import stubs.moa.MoaZS;
import stubs.moa.SoapServer;

/** The MOA clients and NotificationUtils against the MOA stand-ins of stubs/. */
public class MOAClientsTest {

	/**
	 * XML Signature namespace, bound to the prefix dsig so the location //dsig:Signature resolves.
	 */
	static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static SoapServer sp, ss, id, zs;
	static HttpServer notifier;
	/**
	 * Filled by the /notify handler with the raw body of each result MoaZS posts;
	 * ArrayBlockingQueue.add throws once five unread bodies are waiting.
	 */
	static BlockingQueue<byte[]> notified = new ArrayBlockingQueue<byte[]>(5);
	/**
	 * keyStore stays visible so notificationRoundTrip can export the signing certificate; outbox
	 * is where MoaZS files deliveries.
	 */
	static File keyStore, outbox;

	@BeforeClass
	public static void start() throws Exception {
		File trust = tmp.newFolder("trust");
		keyStore = new File(tmp.getRoot(), "ss.p12");
		// KG_test is created in the key store, and trust/Test is passed as the folder of the trust
		// profile named Test.
		MoaSS.createKeyStore(keyStore, "pw".toCharArray(), "KG_test", new File(trust, "Test"));
		// A second trust profile, left empty, so signThenVerify can show a certificate check
		// failure.
		new File(trust, "Empty").mkdir();
		sp = new MoaSP(trust).start(0, "/sp");
		ss = new MoaSS(keyStore, "pw".toCharArray()).start(0, "/ss");
		id = new MoaID().start(0, "/moa-id-auth/services/GetAuthenticationData");
		// Port 0 on the loopback address lets the system choose a free port.
		notifier = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		notifier.createContext("/notify", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The body is queued before the response goes out; -1 in sendResponseHeaders means
				// the response has no body.
				notified.add(readAll(ex.getRequestBody()));
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		notifier.start();
		outbox = tmp.newFolder("outbox");
		// The notify URL carries the port actually bound, so MoaZS posts its results to this
		// handler.
		zs = new MoaZS(outbox, "http://127.0.0.1:" + notifier.getAddress().getPort() + "/notify", 100).start(0, "/zs");
	}

	@AfterClass
	public static void stop() {
		for (SoapServer s : new SoapServer[] { sp, ss, id, zs })
			s.stop();
		// stop(0) does not wait for exchanges still running.
		notifier.stop(0);
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		Utils.dumpInputOutputStream(in, out);
		return out.toByteArray();
	}

	static Document parse(byte[] xml) throws Exception {
		return Utils.readDocFromIsNS(new ByteArrayInputStream(xml));
	}

	/**
	 * Registers the dsig prefix the signature location uses and asks for the hash input data,
	 * which signThenVerify counts.
	 */
	static VerifyResult verify(Element signed, String profile) throws Exception {
		VerifySignatureClient client = ClientFactory.getVerifySignatureClient();
		client.setContent(signed);
		client.addAdditionalNamespace("dsig", DSIG);
		client.setSignatureLocation("//dsig:Signature");
		client.setTrustProfileID(profile);
		client.setReturnHashInputData(true);
		return client.sendVerifyRequest(sp.url("/sp"));
	}

	/** An enveloped signature (enveloped-signature and C14N transforms) at child position of xpath in doc. */
	public static SingleSignatureInfo enveloped(Element doc, String xpath, int position, String prefix, String uri) throws Exception {
		// Reference "" covers the whole document; the enveloped-signature transform removes the
		// signature before canonicalization, so inserting it does not change what was signed.
		SignReference reference = ClientFactory.getSignReference();
		reference.setReference("");
		reference.setStructure(0);
		reference.setTransformations(new Transform[] { new TransformImplEnvelopedSignature(), new TransformImplCanonicalXML() });
		SingleSignatureInfo info = ClientFactory.getSingleSignatureInfo();
		info.addReference(reference);
		// The signature goes in at the given child position of the element xpath selects; the
		// prefix is registered so the xpath resolves.
		info.setDocumentToEmbed(doc, xpath, position);
		info.addDocumentToEmbedNamespace("xmlns:" + prefix, uri);
		return info;
	}

	static Element sign(String keyId) throws Exception {
		// a:Sig is empty, so position 0 makes the signature its only child.
		return sign(keyId, enveloped(parse("<a:Doc xmlns:a='urn:a'><a:Text>Hallo</a:Text><a:Sig/></a:Doc>".getBytes()).getDocumentElement(),
				"//a:Sig", 0, "a", "urn:a"));
	}

	static Element sign(String keyId, SingleSignatureInfo info) throws Exception {
		CreateSignatureClient client = ClientFactory.getSignatureClient();
		client.setKeyIdentifier(keyId);
		client.setSingleSignatureInfos(new SingleSignatureInfo[] { info });
		return client.sendSignatureRequest(ss.url("/ss"));
	}

	/** An enveloped signature of MOA-SS verifies; changed or with an untrusted signer it does not. */
	@Test
	public void signThenVerify() throws Exception {
		// Code 0 for both signature and certificate under the Test profile means a valid signature
		// from a trusted signer.
		Element signed = sign("KG_test");
		VerifyResult result = verify(signed, "Test");
		assertEquals(0, result.getSignatureCheckCode());
		assertEquals(0, result.getCertificateCheckCode());
		assertTrue(result.getSubjectName().toString().contains("MOA-SS KG_test"));
		// One reference, so one block of hashed input data.
		assertEquals(1, result.getHashInputData().length);
		// Under the empty profile the signature stays valid but the certificate check gives 1.
		assertEquals(1, verify(signed, "Empty").getCertificateCheckCode());

		// Changing signed text makes the signature check give 2, with reference 1, the only one,
		// reported as failed.
		signed.getElementsByTagName("a:Text").item(0).setTextContent("Hullo");
		result = verify(signed, "Test");
		assertEquals(2, result.getSignatureCheckCode());
		assertArrayEquals(new int[] { 1 }, result.getFailedSignatureReferences());
	}

	/** A detached signature verifies with the data supplied. */
	@Test
	public void detachedWithSuppliedReference() throws Exception {
		SignReference reference = ClientFactory.getSignReference();
		// The URI is only a name: the content is given as bytes when signing and again under the
		// same URI when verifying, so nothing is fetched.
		reference.setReference("http://127.0.0.1/anhang.txt");
		reference.setBinaryContent("Hallo".getBytes());
		reference.setMetaInfo(ClientFactory.getMetaInfo("text/plain", null));
		SingleSignatureInfo info = ClientFactory.getSingleSignatureInfo();
		info.addReference(reference);
		info.setDocumentToEmbed(parse("<Signed/>".getBytes()).getDocumentElement(), "/*", 0);
		VerifySignatureClient client = ClientFactory.getVerifySignatureClient();
		client.setContent(sign("KG_test", info));
		client.addAdditionalNamespace("dsig", DSIG);
		client.setSignatureLocation("//dsig:Signature");
		client.setTrustProfileID("Test");
		client.addAdditionalReference("http://127.0.0.1/anhang.txt", new ByteArrayInputStream("Hallo".getBytes()));
		assertEquals(0, client.sendVerifyRequest(sp.url("/sp")).getSignatureCheckCode());
	}

	/**
	 * MoaSS has no key group by this name, so the request must fail.
	 */
	@Test(expected = RequestException.class)
	public void unknownKeyIdentifier() throws Exception {
		sign("KG_unknown");
	}

	/** The artifact of a login gives the person's data and bPK, once. */
	@Test
	public void artifactToPrincipal() throws Exception {
		// StartAuthentication takes the person data from the query and answers with the artifact
		// as its body.
		String artifact = new String(readAll(new URL(id.url("/moa-id-auth/StartAuthentication")
				+ "?GivenName=Max&FamilyName=Mustermann&DateOfBirth=1970-01-01&baseid=AbCd123&Target=BF").openStream()), "UTF-8");
		MOAIDClient client = ClientFactory.getMOAIDClient();
		client.setSAMLArtifact(artifact);
		MOAIDPrincipal p = client.getAuthenticationData(id.url("/moa-id-auth/services/GetAuthenticationData"));
		assertEquals("Max", p.getGivenName());
		assertEquals("Mustermann", p.getFamilyName());
		assertEquals("1970-01-01", p.getDateOfBirth());
		assertEquals("AbCd123", p.getBaseId());
		// The name qualifier is built from the Target parameter BF.
		assertEquals("urn:publicid:gv.at:cdid+BF", p.getNameQualifier());
		assertEquals(28, p.getNameIdentifier().length());
		// The same artifact asked for a second time yields null, so it works once.
		assertNull(client.getAuthenticationData(id.url("/moa-id-auth/services/GetAuthenticationData")));
	}

	/**
	 * Each client gets a new application delivery id from generateAppDeliveryID and sender data
	 * with key group KG_test.
	 */
	public static MOAZSClient moazsClient(String quality) throws Exception {
		MOAZSClient client = (MOAZSClient) ClientFactory.getDeliveryClient("moazs");
		client.setSenderData("profile", "KG_test");
		client.setMetaData(client.generateAppDeliveryID(), quality, false);
		return client;
	}

	public static Adressat adressat() {
		Adressat adressat = new Adressat();
		KompNatuerlichePerson person = new KompNatuerlichePerson();
		person.setPVorname("Max");
		person.setPFamilienname("Mustermann");
		adressat.setPerson(person);
		adressat.setAInternetAdress("max@example.org");
		return adressat;
	}

	/** MOA-ZS takes the delivery with its MZS id, files it and posts the result to the notifier. */
	@Test
	public void moazsDelivery() throws Exception {
		// sendDeliveryRequest returns the immediate answer PartialSuccess along with the MZS id.
		MOAZSClient client = moazsClient(MOAZSClient.DQ_NON_RSA);
		client.setReceiver(adressat());
		client.addPayLoadBinaryDocument(new ByteArrayInputStream("Hallo".getBytes()), "anhang.txt", "text/plain");
		DeliveryResponse response = client.sendDeliveryRequest(zs.url("/zs"));
		assertEquals("PartialSuccess", response.getType());
		DeliveryResponse result;
		// Bodies from other deliveries may be in the shared queue, so the loop skips them until
		// the MZS id matches; each body is Envelope, then Body, then the response. After ten
		// seconds poll returns null and parsing fails the test.
		do
			result = MOAZSClientImpl.parseResponse((Element) parse(notified.poll(10, TimeUnit.SECONDS))
					.getDocumentElement().getFirstChild().getFirstChild());
		while (!response.getMZSDeliveryID().equals(result.getMZSDeliveryID()));
		assertEquals("Success", result.getType());
		assertEquals(response.getMZSDeliveryID(), result.getMZSDeliveryID());
		assertEquals("Hallo", new String(Files.readAllBytes(
				new File(outbox, "MZS" + result.getMZSDeliveryID() + "/anhang.txt").toPath())));

		client = moazsClient(MOAZSClient.DQ_NON_RSA);
		client.setDefaultAddress(zs.url("/zs"));
		client.setReceiver(adressat());
		client.addPayLoadBinaryDocument(new ByteArrayInputStream("Servus".getBytes()), "zugestellt.txt", "text/plain");
		// deliver() sends to the default address and returns no MZS id, so the outbox is scanned
		// for any folder holding zugestellt.txt, up to 100 times at 100 ms.
		client.deliver();
		File[] filed;
		for (int i = 0; (filed = outbox.listFiles((dir, name) -> new File(dir, name + "/zugestellt.txt").exists())).length == 0
				&& i < 100; i++)
			Thread.sleep(100);
		assertEquals("Servus", new String(Files.readAllBytes(new File(filed[0], "zugestellt.txt").toPath())));

		// An unknown delivery quality is refused in both ways: sendDeliveryRequest returns an
		// error response with code 400, and deliver throws a DeliveryException carrying that code
		// and message.
		client = moazsClient("unknown");
		client.setReceiver(adressat());
		client.addPayLoadBinaryDocument(new ByteArrayInputStream("Hallo".getBytes()), "anhang.txt", "text/plain");
		assertEquals("400", ((ErrorDeliveryResponse) client.sendDeliveryRequest(zs.url("/zs"))).getCode());
		client.setDefaultAddress(zs.url("/zs"));
		try {
			client.deliver();
			fail();
		} catch (DeliveryException e) {
			assertEquals("MOA-ZS error 400: Unknown DeliveryQuality: unknown", e.getMessage());
		}
	}

	/** A Bescheid signed through MOA-SS goes to the delivery client; the signature value printed on it verifies. */
	@Test
	public void notificationRoundTrip() throws Exception {
		Bescheid bescheid = new Bescheid();
		bescheid.setBGeschaeftszahl("GZ 1/2026");
		bescheid.setBBetreff("Zustellung");
		bescheid.setBAdressat(adressat());
		File style = new File("src/main/webapp/bescheid.xsl");
		// The image file holds only the GIF header bytes.
		File mark = tmp.newFile("mark.gif");
		Files.write(mark.toPath(), "GIF89a".getBytes());
		MOAZSClient client = moazsClient(MOAZSClient.DQ_NON_RSA);
		// deliverNotification signs the Bescheid through MoaSS and loads the result into the MoaZS
		// client, which is then sent explicitly.
		NotificationUtils.deliverNotification(bescheid, mark.getPath(), style.getPath(), "http://127.0.0.1/b.xsl", ss.url("/ss"), "KG_test", client);
		File delivered = new File(outbox, "MZS" + client.sendDeliveryRequest(zs.url("/zs")).getMZSDeliveryID() + "/bescheid.xml");
		// The same Bescheid goes through a robot client, whose sent copy is read below.
		RobotDeliveryClient robot = DeliveryClientsTest.robot(tmp.newFolder("robot"));
		NotificationUtils.deliverNotification(bescheid, mark.getPath(), style.getPath(), "http://127.0.0.1/b.xsl", ss.url("/ss"), "KG_test", robot);
		robot.deliver();
		// Expected file name of the robot's sent copy, built from the Adressat's data.
		File sent = new File(tmp.getRoot(), "robot/send/sent/Mustermann+Max+max@example.org+++N+_0.xml");
		for (int i = 0; i < 100 && !sent.exists(); i++)
			Thread.sleep(100);
		assertTrue(new String(Files.readAllBytes(sent.toPath()), "UTF-8").contains("<b:Geschaeftszahl>GZ 1/2026</b:Geschaeftszahl>"));
		// Waits until bildmarke.jpg appears next to bescheid.xml in the MZS folder before checking
		// bescheid.xml.
		for (int i = 0; i < 100 && !new File(delivered.getParentFile(), "bildmarke.jpg").exists(); i++)
			Thread.sleep(100);
		assertTrue(delivered.exists());
		// the robot's copy, signed as the Bescheid now is: the MOA-ZS request has set its Adressat to English
		Document doc = parse(Files.readAllBytes(sent.toPath()));
		// Signing time and signature value come from the robot's copy; whitespace is stripped from
		// the value as it would be printed.
		String time = doc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.1.1#", "SigningTime").item(0).getTextContent();
		String value = doc.getElementsByTagNameNS(DSIG, "SignatureValue").item(0).getTextContent().replaceAll("\\s", "");

		// A new random RSA private key is written as any.key, and the KG_test certificate is
		// exported from the key store for the verification.
		File key = tmp.newFile("any.key"), cert = tmp.newFile("ss.cer");
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		Files.write(key.toPath(), gen.generateKeyPair().getPrivate().getEncoded());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(keyStore), "pw".toCharArray());
		Files.write(cert.toPath(), ks.getCertificate("KG_test").getEncoded());
		VerifyResult result = NotificationUtils.verifyNotification(bescheid, time, value, style.getPath(), key.getPath(),
				cert.getPath(), sp.url("/sp"), "Test");
		assertEquals(0, result.getSignatureCheckCode());
		// Swapping the first character between A and B alters the printed signature value, which
		// must make verification give 1.
		result = NotificationUtils.verifyNotification(bescheid, time, (value.charAt(0) == 'A' ? "B" : "A") + value.substring(1), style.getPath(),
				key.getPath(), cert.getPath(), sp.url("/sp"), "Test");
		assertEquals(1, result.getSignatureCheckCode());
	}
}
