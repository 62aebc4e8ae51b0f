/*
 * Tests the notifier's data access classes, its protocol search and its mail notices against the
 * PostgreSQL database and a local SMTP server. Before each test the tables are rebuilt from
 * notifier.sql and every mailbox is emptied, so counts and ids start fresh. The small static
 * helpers store settings, recipients, applications, links, protocol entries and log entries;
 * NotifierServicesTest uses them too. The watchdog test starts MOAZSNotifierService, waits for its
 * mails and log entries, then stops it. The notice-rule test calls UtilsProtocolEntry.sendEmail
 * directly.
 */
package asit.moa.moazs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import asit.common.Utils;
import asit.moa.client.deliver.moazs.ErrorDeliveryResponse;
import asit.moa.client.deliver.moazs.SuccessDeliveryResponse;
import asit.moa.moazs.notifier.AppId;
import asit.moa.moazs.notifier.AppIdUser;
import asit.moa.moazs.notifier.Config;
import asit.moa.moazs.notifier.EmailAdressat;
import asit.moa.moazs.notifier.LogEntry;
import asit.moa.moazs.notifier.ProtocolEntry;
import asit.moa.moazs.notifier.UtilsAppId;
import asit.moa.moazs.notifier.UtilsAppIdUser;
import asit.moa.moazs.notifier.UtilsConfig;
import asit.moa.moazs.notifier.UtilsEmailAdressat;
import asit.moa.moazs.notifier.UtilsLogEntry;
import asit.moa.moazs.notifier.UtilsProtocolEntry;
import asit.moa.moazs.notifier._BaseRootDAO;
import asit.moa.moazs.notifier.dao.ConfigDAO;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The notifier database, its protocol search and the watchdog on the PostgreSQL database test. */
public class NotifierTest {

	/**
	 * One server is shared by every test in the class; tests tell their mails apart only because
	 * the mailboxes are purged before each one.
	 */
	static GreenMail smtp;

	@BeforeClass
	public static void startSmtp() throws Exception {
		// Port 0 picks a free port, which is then written into the default mail session below.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// UtilsProtocolEntry mails through the JVM's default mail session: its SMTP port
		Session.getDefaultInstance(new Properties()).getProperties().setProperty("mail.smtp.port",
				String.valueOf(smtp.getSmtp().getPort()));
	}

	@AfterClass
	public static void stopSmtp() {
		smtp.stop();
	}

	@Before
	public void createTables() throws Exception {
		tables();
		// Emptied so that mail counts such as exactly 1 in noticeRules cover only the current
		// test.
		smtp.purgeEmailFromAllMailboxes();
	}

	/** Creates the notifier tables anew with the shipped notifier.sql. */
	static void tables() throws Exception {
		// The DAO layer is initialized before a session is asked for on the next lines.
		_BaseRootDAO.initialize();
		ByteArrayOutputStream sql = new ByteArrayOutputStream();
		Utils.dumpInputOutputStream(NotifierTest.class.getResourceAsStream("/asit/moa/moazs/notifier/notifier.sql"), sql);
		// The script runs on the JDBC connection behind a ConfigDAO session, as a single statement
		// string.
		new ConfigDAO().getSession().connection().createStatement().execute(sql.toString("UTF-8"));
	}

	/**
	 * Saving under an existing name replaces its value instead of adding a second row, as the
	 * administration test shows.
	 */
	static void config(String name, String value) throws Exception {
		Config c = new Config();
		c.setName(name);
		c.setValue(value);
		UtilsConfig.saveOrUpdate(c);
	}

	static EmailAdressat adressat(String name, String email) throws Exception {
		EmailAdressat a = new EmailAdressat();
		a.setName(name);
		a.setEmail(email);
		UtilsEmailAdressat.addEmailAdressat(a);
		return a;
	}

	/**
	 * The four flags are stored as given; each listed recipient is then linked to the application.
	 */
	static AppId appId(String name, int doSend, int sendFetched, int sendOnlyError, int sendAfter, EmailAdressat... to)
			throws Exception {
		AppId app = new AppId();
		app.setAppId(name);
		app.setDoSend(doSend);
		app.setSendFetched(sendFetched);
		app.setSendOnlyError(sendOnlyError);
		app.setSendAfter(sendAfter);
		UtilsAppId.addAppId(app);
		for (EmailAdressat a : to)
			user(app, a);
		return app;
	}

	static void user(AppId app, EmailAdressat a) throws Exception {
		AppIdUser user = new AppIdUser();
		user.setAppId(app);
		user.setAdressat(a);
		UtilsAppIdUser.addAppIdUser(user);
	}

	static ProtocolEntry entry(String appId, String mzsId, Date time, String status, int fetched) throws Exception {
		ProtocolEntry e = new ProtocolEntry();
		e.setAppId(appId);
		e.setMoazsId(mzsId);
		e.setTimeStamp(time);
		e.setStatus(status);
		e.setFetched(fetched);
		UtilsProtocolEntry.addProtocolEntry(e);
		return e;
	}

	static void logEntry(ProtocolEntry e, String email) throws Exception {
		LogEntry le = new LogEntry();
		le.setEmail(email);
		le.setProtId(e);
		UtilsLogEntry.addLogEntry(le);
	}

	/**
	 * Sorted so that assertions do not depend on the order the search returns.
	 */
	static List<String> mzsIds(List entries) {
		List<String> ids = new ArrayList<String>();
		for (Object e : entries)
			ids.add(((ProtocolEntry) e).getMoazsId());
		java.util.Collections.sort(ids);
		return ids;
	}

	/** Settings, recipients and applications are added, changed, joined and deleted. */
	@Test
	public void administration() throws Exception {
		config("mailsender", "notifier@example.org");
		assertEquals("notifier@example.org", UtilsConfig.get("mailsender").getValue());
		config("mailsender", "zs@example.org");
		assertEquals("zs@example.org", UtilsConfig.get("mailsender").getValue());
		Config read = UtilsConfig.get("mailsender");
		read.setValue("moa@example.org");
		UtilsConfig.saveOrUpdate(read);
		assertEquals("moa@example.org", UtilsConfig.get("mailsender").getValue());
		// A setting never stored is read as null.
		assertNull(UtilsConfig.get("mailhost"));

		EmailAdressat max = adressat("Max", "max@example.org"), eva = adressat("Eva", "eva@example.org");
		AppId app = appId("App", 1, 0, 0, 0, max, eva);
		assertEquals(app.getId(), UtilsAppId.getAppId("App").getId());
		assertNull(UtilsAppId.getAppId("Other"));
		app.setSendAfter(5);
		UtilsAppId.updateAppId(app);
		assertEquals(5, UtilsAppId.getAppId("App").getSendAfter());
		assertEquals(2, UtilsAppId.getAdressaten(app).size());

		// Removes the single link between this application and this recipient.
		UtilsAppIdUser.delete(app.getId(), max.getId());
		List users = UtilsAppId.getAdressaten(app);
		assertEquals("eva@example.org", ((AppIdUser) users.get(0)).getAdressat().getEmail());
		assertEquals(1, users.size());
		// Removes every link of the recipient; a link is then added again so that deleteAppId can
		// be shown removing all links of the application.
		UtilsAppIdUser.deleteUserId(eva.getId());
		assertEquals(0, UtilsAppId.getAdressaten(app).size());
		user(app, max);
		UtilsAppIdUser.deleteAppId(app.getId());
		assertEquals(0, UtilsAppId.getAdressaten(app).size());

		UtilsAppId.deleteAppId(app.getId());
		assertEquals(0, UtilsAppId.getAppIds().size());
		UtilsEmailAdressat.deleteEmailAdressat(max.getId());
		// Only the recipient not deleted here remains.
		assertEquals(1, UtilsEmailAdressat.getAdressaten().size());
	}

	/** MOA-ZS results are stored and found by each search field; an entry goes with its log entries. */
	@Test
	public void protocolSearch() throws Exception {
		// A SuccessDeliveryResponse is stored with status Success; an ErrorDeliveryResponse stores
		// status Error with its code, message and file name.
		UtilsProtocolEntry.addProtocolEntry(new SuccessDeliveryResponse("App-1", "Z-1"));
		UtilsProtocolEntry.addProtocolEntry(new ErrorDeliveryResponse("App-2", "Z-2", "404", "Empfaenger unbekannt", "b.pdf"));
		entry("Other", "X-3", new SimpleDateFormat("dd.MM.yyyy").parse("10.05.2020"), "Success", 0);

		ProtocolEntry e = UtilsProtocolEntry.getProtocolEntry("Z-2");
		// A new entry starts with sent and fetched both 0.
		assertEquals("App-2 Error 404 Empfaenger unbekannt b.pdf 0 0", e.getAppId() + " " + e.getStatus() + " " + e.getErrorCode()
				+ " " + e.getErrorMessage() + " " + e.getErrorFileName() + " " + e.getSent() + " " + e.getFetched());
		assertNull(UtilsProtocolEntry.getProtocolEntry("Z-9"));

		// Empty strings and nulls both mean no filter, so all three entries are found.
		assertEquals("[X-3, Z-1, Z-2]", mzsIds(UtilsProtocolEntry.doSearchProtocolEntries("", null, "", null, "", null)).toString());
		// The MZS id filter ignores case: "z-" matches Z-1 and Z-2 but not X-3.
		assertEquals("[Z-1, Z-2]", mzsIds(UtilsProtocolEntry.doSearchProtocolEntries("z-", null, null, null, null, null)).toString());
		assertEquals("[Z-2]", mzsIds(UtilsProtocolEntry.doSearchProtocolEntries(null, "app-2", null, null, null, null)).toString());
		// Error code and message filters combine with the id filter, and the message filter also
		// ignores case.
		assertEquals("[Z-2]", mzsIds(UtilsProtocolEntry.doSearchProtocolEntries("Z", null, null, null, "404", "UNBEKANNT")).toString());
		// From and to dates are dd.MM.yyyy and bound the time stamp; only X-3 lies in this range.
		assertEquals("[X-3]", mzsIds(UtilsProtocolEntry.doSearchProtocolEntries(null, null, "01.05.2020", "31.05.2020", null, null)).toString());
		// With a from-date only, just the two entries stored at test time match, not X-3.
		assertEquals("[Z-1, Z-2]", mzsIds(UtilsProtocolEntry.doSearchProtocolEntries(null, null, "01.01.2021", null, null, null)).toString());
		// "o" occurs in the application id Other but in neither App-1 nor App-2; the to-date
		// excludes the newer entries as well.
		assertEquals("[X-3]", mzsIds(UtilsProtocolEntry.doSearchProtocolEntries(null, "o", null, "01.01.2021", null, null)).toString());

		logEntry(e, "max@example.org");
		assertEquals("max@example.org", ((LogEntry) UtilsLogEntry.getLogEntries(e.getId()).get(0)).getEmail());
		UtilsProtocolEntry.deleteProtocolEntry(e);
		assertNull(UtilsProtocolEntry.getProtocolEntry("Z-2"));
		// Deleting the protocol entry also deleted its log entries.
		assertEquals(0, UtilsLogEntry.getLogEntries(e.getId()).size());
	}

	/**
	 * The watchdog that the notifier service starts deletes the entries older than deletetime and
	 * mails the notice of each new entry to the application's recipients, with a log entry per recipient.
	 */
	@Test
	public void watchDog() throws Exception {
		// Z-0 is two hours old and is removed by the watchdog under deletetime 60, while Z-1 and
		// Z-2, stored now, stay.
		config("deletetime", "60");
		config("mailhost", "127.0.0.1");
		config("mailsender", "notifier@example.org");
		// doSend 1 and sendFetched 1, so the unfetched entries of App-1 are mailed to the one
		// recipient.
		appId("App-1", 1, 1, 0, 0, adressat("Max Mustermann", "max@example.org"));
		logEntry(entry("App-1", "Z-0", new Date(System.currentTimeMillis() - 2 * 3600 * 1000), "Success", 0), "max@example.org");
		UtilsProtocolEntry.addProtocolEntry(new SuccessDeliveryResponse("App-1", "Z-1"));
		UtilsProtocolEntry.addProtocolEntry(new ErrorDeliveryResponse("App-1", "Z-2", "404", "Empfaenger <unbekannt>", null));

		MOAZSNotifierService service = new MOAZSNotifierService();
		service.init();
		try {
			// The watchdog runs in the background, so this waits up to 20 seconds for the two
			// notices of Z-1 and Z-2.
			assertTrue(smtp.waitForIncomingEmail(20000, 2));
			ProtocolEntry error = UtilsProtocolEntry.getProtocolEntry("Z-2");
			// The log entry may be written after the mail arrives, so this polls up to about 10
			// seconds.
			for (int i = 0; i < 100 && UtilsLogEntry.getLogEntries(error.getId()).isEmpty(); i++)
				Thread.sleep(100);
			assertEquals("max@example.org", ((LogEntry) UtilsLogEntry.getLogEntries(error.getId()).get(0)).getEmail());
			// A mailed entry is marked with sent 1.
			assertEquals(1, UtilsProtocolEntry.getProtocolEntry("Z-1").getSent());
		} finally {
			// Stopped in finally so the watchdog does not keep running into later tests.
			service.destroy();
		}
		assertNull(UtilsProtocolEntry.getProtocolEntry("Z-0"));

		// Keyed by subject in sorted order, so the order in which the mails arrived does not
		// matter.
		TreeMap<String, String> mails = new TreeMap<String, String>();
		for (MimeMessage m : smtp.getReceivedMessages()) {
			assertEquals("notifier@example.org", m.getFrom()[0].toString());
			Multipart parts = (Multipart) m.getContent();
			assertEquals("status.html", parts.getBodyPart(0).getFileName());
			mails.put(m.getSubject(), parts.getBodyPart(0).getContent().toString());
		}
		assertEquals("[[ Z-1 ] Zustellung erfolgreich, [ Z-2 ] Zustellung fehlgeschlagen]", mails.keySet().toString());
		assertTrue(mails.get("[ Z-1 ] Zustellung erfolgreich").contains("<td>App-1</td>"));
		// The error message is HTML-escaped in the notice.
		assertTrue(mails.get("[ Z-2 ] Zustellung fehlgeschlagen").contains("<td>Empfaenger &lt;unbekannt&gt;</td>"));
	}

	/** No notice when the application wants none, only errors, no fetched results, or not yet. */
	@Test
	public void noticeRules() throws Exception {
		// Only Errors/E-error meets every rule. Quiet has doSend 0, E-ok is not an error under
		// sendOnlyError, F is already fetched under sendFetched 0, U has no application, and L is
		// held back by sendAfter 60.
		config("mailhost", "127.0.0.1");
		EmailAdressat max = adressat("Max", "max@example.org");
		appId("Quiet", 0, 1, 0, 0, max);
		appId("Errors", 1, 1, 1, 0, max);
		appId("NotFetched", 1, 0, 0, 0, max);
		appId("Later", 1, 1, 0, 60, max);
		Date now = new Date();
		entry("Quiet", "Q", now, "Error", 0);
		entry("Errors", "E-ok", now, "Success", 0);
		entry("Errors", "E-error", now, "Error", 0);
		entry("NotFetched", "F", now, "Error", 1);
		entry("Later", "L", now, "Error", 0);
		entry("Unknown", "U", now, "Error", 0);

		// Called directly rather than through the watchdog, so the result is checked straight
		// after the call with no waiting.
		UtilsProtocolEntry.sendEmail();
		assertEquals(1, smtp.getReceivedMessages().length);
		assertEquals("[ E-error ] Zustellung fehlgeschlagen", smtp.getReceivedMessages()[0].getSubject());
		List<String> unsent = new ArrayList<String>();
		for (Object e : UtilsProtocolEntry.doSearchProtocolEntries(null, null, null, null, null, null))
			if (((ProtocolEntry) e).getSent() == 0)
				unsent.add(((ProtocolEntry) e).getMoazsId());
		// Every entry except L ends with sent 1, whether it was mailed or skipped; only L is still
		// waiting.
		assertEquals("[L]", unsent.toString());
	}
}
