package asit.moa.moazs;

import static org.junit.Assert.assertEquals;

import asit.WebApplication;
import asit.moa.client.ClientFactory;
import asit.moa.client.MOAClientsTest;
import asit.moa.client.deliver.moazs.DeliveryResponse;
import asit.moa.client.deliver.moazs.ErrorDeliveryResponse;
import asit.moa.client.deliver.moazs.MOAZSClient;
import asit.moa.client.status.ErrorStatusResponseImpl;
import asit.moa.client.status.StatusClient;
import asit.moa.client.status.SuccessStatusResponseImpl;
import asit.moa.moazs.notifier.ProtocolEntry;
import asit.moa.moazs.notifier.UtilsProtocolEntry;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.moa.MoaZS;
import stubs.moa.SoapServer;

/**
 * MOAZSWrapper, MOAZSNotifierService and MOAZSStatusService with its client in the web application, against
 * MOA-ZS stand-ins that post their results to the notifier service; the watchdog that the notifier service starts
 * is NotifierTest.watchDog.
 */
public class NotifierServicesTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static WebApplication app;
	static SoapServer zs, slowZs;

	@BeforeClass
	public static void start() throws Exception {
		app = new WebApplication(tmp.newFolder("app"), new HashMap<String, String>());
		// Both use the same notifier URL. Only the third argument differs, 100 against 3000, and
		// with asyncto 1 the slow one's result arrives too late in proxyTimesOut.
		zs = new MoaZS(tmp.newFolder("outbox"), app.url("MOAZSNotifierService"), 100).start(0, "/zs");
		slowZs = new MoaZS(tmp.newFolder("slow"), app.url("MOAZSNotifierService"), 3000).start(0, "/zs");
	}

	@AfterClass
	public static void stop() throws Exception {
		zs.stop();
		slowZs.stop();
		app.stop();
	}

	@Before
	public void createTables() throws Exception {
		// Tables are recreated before each test, so moazsurl and asyncto set by one test never
		// reach proxyWithoutMOAZSURL.
		NotifierTest.tables();
	}

	/** Delivers one text through the proxy. */
	static DeliveryResponse deliver() throws Exception {
		MOAZSClient client = MOAClientsTest.moazsClient(MOAZSClient.DQ_NON_RSA);
		client.setReceiver(MOAClientsTest.adressat());
		client.addPayLoadBinaryDocument(new ByteArrayInputStream("Hallo".getBytes()), "anhang.txt", "text/plain");
		return client.sendDeliveryRequest(app.url("MOAZSWrapper"));
	}

	/** The proxy answers the result that MOA-ZS posted to the notifier service, which wrote it to the protocol. */
	@Test
	public void proxyReturnsResult() throws Exception {
		NotifierTest.config("moazsurl", zs.url("/zs"));
		// asyncto is in seconds; 20 leaves the fast MOA-ZS ample time to post its result.
		NotifierTest.config("asyncto", "20");
		DeliveryResponse response = deliver();
		assertEquals("Success", response.getType());
		ProtocolEntry e = UtilsProtocolEntry.getProtocolEntry(response.getMZSDeliveryID());
		// Fetched is already 1, because the proxy read the result from the protocol to answer it.
		assertEquals(response.getAppDeliveryID() + " Success 1", e.getAppId() + " " + e.getStatus() + " " + e.getFetched());
	}

	/** When MOA-ZS posts no result within asyncto seconds, the proxy answers its partial success. */
	@Test
	public void proxyTimesOut() throws Exception {
		NotifierTest.config("moazsurl", slowZs.url("/zs"));
		NotifierTest.config("asyncto", "1");
		assertEquals("PartialSuccess", deliver().getType());
	}

	/** Without the setting moazsurl the proxy answers error 504. */
	@Test
	public void proxyWithoutMOAZSURL() throws Exception {
		assertEquals("504", ((ErrorDeliveryResponse) deliver()).getCode());
	}

	/** The status client reads the protocol entry of a known MZS id, which is then fetched, and 404 for an unknown one. */
	@Test
	public void status() throws Exception {
		Date time = new Date();
		// The entry starts unfetched (0); the status request below must set it to 1.
		NotifierTest.entry("App-1", "Z-1", time, "Error", 0);
		StatusClient client = ClientFactory.getStatusClient();
		client.setMZSID("Z-1");
		SuccessStatusResponseImpl known = (SuccessStatusResponseImpl) client.sendStatusRequest(app.url("MOAZSStatusService"));
		// Timestamps are compared as milliseconds, so the stored time must survive to the
		// millisecond.
		assertEquals("App-1 Z-1 Error " + time.getTime(),
				known.getAppId() + " " + known.getMZSID() + " " + known.getStatus() + " " + known.getTimeStamp().getTime());
		assertEquals(1, UtilsProtocolEntry.getProtocolEntry("Z-1").getFetched());

		client.setMZSID("Z-9");
		assertEquals("404", ((ErrorStatusResponseImpl) client.sendStatusRequest(app.url("MOAZSStatusService"))).getCode());
	}
}
