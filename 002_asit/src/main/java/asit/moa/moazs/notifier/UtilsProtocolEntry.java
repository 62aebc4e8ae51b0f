/*
 * Records delivery responses as ProtocolEntry rows, searches and purges them, and mails status
 * notifications about them. New entries start with sent set to 0. sendEmail() takes every such
 * entry and uses the settings of its AppId to decide whether to mark it sent without a mail, to
 * wait, or to mail an HTML status page to all linked recipients. After a successful send, the
 * entry is marked sent and one LogEntry per recipient is stored. The SMTP host and sender come
 * from Config rows.
 */
package asit.moa.moazs.notifier;

import asit.common.BufferDataSource;
import asit.common.LogFactory;
import asit.common.Utils;
import asit.moa.client.deliver.moazs.BinaryDocument;
import asit.moa.client.deliver.moazs.DeliveryResponse;
import asit.moa.client.deliver.moazs.ErrorDeliveryResponse;
import asit.moa.moazs.notifier.dao.LogEntryDAO;
import asit.moa.moazs.notifier.dao.ProtocolEntryDAO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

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

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;

import org.apache.log4j.Logger;

public class UtilsProtocolEntry {
	
	static Logger logger_;
	
	static {
		try {
			_BaseRootDAO.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger_ = LogFactory.getLogger(UtilsProtocolEntry.class.getName());
	}

	private static final String CLAZZ = ProtocolEntry.class.getName();
	
	/**
	 * Only null and the empty string count as empty, so a blank string such as " " still becomes a
	 * filter.
	 */
	private static boolean isEmpty(String str) {
		return (str==null || "".equals(str));
	}
	
	/**
	 * Replaces the five HTML-significant characters with entities so that values put into the mail
	 * template show as text; null passes through unchanged. Example: a<b & "c" becomes a&lt;b
	 * &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String str) {
		if (str == null)
			return null;
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * The first active filter adds "where" and later ones add "and", as tracked by
	 * hasSearchParameter. Text values go into params in placeholder order, so index i of params
	 * binds placeholder i. Example: moazsId "12" and errorCode "E1" give "where prot.moazsId ILIKE
	 * ? and prot.errorCode = ?" with params ["%12%", "E1"].
	 */
	public static List doSearchProtocolEntries(String moazsId,
											   String appId,
											   String dateFrom,
											   String dateTo,
											   String errorCode,
											   String errorMessage) throws HibernateException {
		
		boolean hasSearchParameter = false;
		String queryString = "from " + ProtocolEntry.class.getName() + " as prot";
		// user input is bound as positional parameters in this order
		List params = new ArrayList();
		
		if (!isEmpty(moazsId)) {
			queryString += " where prot.moazsId ILIKE ?";
			// Wrapping the value in % lets ILIKE match it anywhere in the field; errorCode below
			// is matched exactly instead.
			params.add("%" + moazsId + "%");
			hasSearchParameter = true;
		}
		
		if (!isEmpty(appId)) {
			if (!hasSearchParameter)
				queryString += " where";
			else
				queryString += " and ";
			queryString += " prot.appId ILIKE ?";
			params.add("%" + appId + "%");
			hasSearchParameter = true;
		}
		
		if (!isEmpty(errorCode)) {
			if (!hasSearchParameter)
				queryString += " where";
			else
				queryString += " and ";
			queryString += " prot.errorCode = ?";
			params.add(errorCode);
			hasSearchParameter = true;
		}
		
		if (!isEmpty(errorMessage)) {
			if (!hasSearchParameter)
				queryString += " where";
			else
				queryString += " and ";
			queryString += " prot.errorMessage ILIKE ?";
			params.add("%" + errorMessage + "%");
			hasSearchParameter = true;
		}

		// Dates are read as day.month.year. Any parse failure, including a null argument, is
		// swallowed and leaves that bound null, so that side of the range is dropped.
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		
		Date from = null;
		Date to = null;
		
		try {
			from = format.parse(dateFrom);
		} catch (Exception e1) {}
		
		try {
			to = format.parse(dateTo);
		} catch (Exception e) {}
		
		// With both bounds the condition is an inclusive between; with one bound it is >= or <=.
		// The dates become year-month-day literals in the query text rather than placeholders, so
		// the params indices stay aligned.
		if (from != null && to != null) {
			if (!hasSearchParameter)
				queryString += " where";
			else
				queryString += " and ";
			format = new SimpleDateFormat("yyyy-MM-dd");
			queryString += " prot.timeStamp between '" + format.format(from) + "' and '" + format.format(to) + "'";
		}
		else if (from != null) {
			if (!hasSearchParameter)
				queryString += " where";
			else
				queryString += " and ";
			format = new SimpleDateFormat("yyyy-MM-dd");
			queryString += " prot.timeStamp >= '" + format.format(from) + "'";
		}
		else if (to != null) {
			if (!hasSearchParameter)
				queryString += " where";
			else
				queryString += " and ";
			format = new SimpleDateFormat("yyyy-MM-dd");
			queryString += " prot.timeStamp <= '" + format.format(to) + "'";
		}

		ProtocolEntryDAO dao = new ProtocolEntryDAO();
		Query query   = dao.getSession().createQuery(queryString);
		for (int i = 0; i < params.size(); i++) {
			query.setString(i, (String) params.get(i));
		}
		
		return query.list();
	}
	
	/**
	 * Log entries that point at this protocol entry are removed first, then the entry itself, so
	 * no LogEntry is left referring to a removed ProtocolEntry.
	 */
	public static void deleteProtocolEntry(ProtocolEntry protocolEntry) throws HibernateException {

		LogEntryDAO dao = new LogEntryDAO();
		Query query = dao.getSession().createQuery("from " + LogEntry.class.getName() + " as entry where entry.protId = ?");
		query.setLong(0, protocolEntry.getId());
		dao.delete(query);
		
		ProtocolEntryDAO pdao = new ProtocolEntryDAO();
		pdao.delete(protocolEntry);
	}

	public static void addProtocolEntry(ProtocolEntry protocolEntry) throws HibernateException {
		ProtocolEntryDAO dao = new ProtocolEntryDAO();
		dao.save(protocolEntry);
	}

	public static ProtocolEntry getProtocolEntry(String mzsId) throws HibernateException {
		ProtocolEntryDAO dao = new ProtocolEntryDAO();
		Query query = dao.getSession().createQuery("from " + CLAZZ + " as prot where prot.moazsId = ?");
		query.setString(0, mzsId);
		
		List list = query.list();
		
		if (list.size()>0)
			return (ProtocolEntry)list.iterator().next();
		
		return null;
	}
	
	public static List getProtocolEntries(Date refDate) throws HibernateException {

		ProtocolEntryDAO dao = new ProtocolEntryDAO();
		Query query = dao.getSession().createQuery("from " + CLAZZ + " as prot where prot.timeStamp < ?");
		query.setTimestamp(0, refDate);
		
		return query.list();
	}
	
	public static void sendEmail() throws Exception {

		ProtocolEntryDAO dao = new ProtocolEntryDAO();
		// Entries are handled one at a time; an exception from one propagates and ends the loop,
		// so the entries after it keep sent 0 for a later run.
		Query query = dao.getSession().createQuery("from " + CLAZZ + " as prot where prot.sent = 0");
		
		List list = query.list();
		
		Iterator it = list.iterator();
		while(it.hasNext()) {
			sendEmail((ProtocolEntry) it.next());
		}
	}

	public static String getSMTPHost() throws HibernateException {
		Config cfg = UtilsConfig.get("mailhost");
		
		if (cfg != null)
			return cfg.getValue();
		
		return null;
	}
	
	public static String getSMTPSender() throws HibernateException {
		Config cfg = UtilsConfig.get("mailsender");
		
		if (cfg != null)
			return cfg.getValue();
		
		return "unbekannt@unbekannt.com";
	}

	/**
	 * Checks run in order, and the first four each mark the entry sent without mailing, so it is
	 * never picked up again. They cover: no AppId for the entry's appId, doSend not 1, a fetched
	 * entry when fetched ones are not sent, and a status other than "Error" when only errors are
	 * sent.
	 */
	public static void sendEmail(ProtocolEntry entry) throws Exception {

		
		AppId appid = UtilsAppId.getAppId(entry.getAppId());
		
		if (appid == null) {
			entry.setSent(1);
			ProtocolEntryDAO dao = new ProtocolEntryDAO();
			dao.update(entry);
			logger_.debug("Keine Adressaten gefunden fuer Protocol-Entry: mzsid " + entry.getMoazsId() + " appid + " + entry.getAppId());
			return;
		}
		
		if (appid.getDoSend() != 1) {
			entry.setSent(1);
			ProtocolEntryDAO dao = new ProtocolEntryDAO();
			dao.update(entry);			
			return;
		}
		
		if (appid.getSendFetched() != 1 && entry.getFetched() == 1) {
			entry.setSent(1);
			ProtocolEntryDAO dao = new ProtocolEntryDAO();
			dao.update(entry);
			return;
		}
		
		if (appid.getSendOnlyError() == 1 && !"Error".equals(entry.getStatus())) {
			entry.setSent(1);
			ProtocolEntryDAO dao = new ProtocolEntryDAO();
			dao.update(entry);
			return;
		}
		
		Date timestamp = entry.getTimeStamp();
		Date now = new Date();
		
		// sendAfter is in minutes and is turned into milliseconds. Example: sendAfter 5 gives
		// 300000 ms, so an entry 120000 ms old returns here unmarked and is retried on a later
		// run.
		long sendAfter = appid.getSendAfter() * 60 * 1000;
		if ((now.getTime() - timestamp.getTime()) < sendAfter)
			return;

		List adressaten = UtilsAppId.getAdressaten(appid);
		
		// Also returns without marking the entry sent, so it is reconsidered on every run until
		// recipients are linked.
		if (adressaten.size() == 0) {
			logger_.debug("Keine Adressaten gefunden fuer Protocol-Entry: mzsid " + entry.getMoazsId() + " appid + " + entry.getAppId());
			return;
		}

	    Properties props = new Properties();
	    props.put("mail.smtp.host", getSMTPHost());
	    
	    
	    Session session = Session.getDefaultInstance(props, null);
	    
	    Message message = new MimeMessage(session);
	    
	    message.setFrom(new InternetAddress(getSMTPSender()));
	    
	    
	    Iterator it = adressaten.iterator();
	    
	    Vector logEntries = new Vector();
	    
	    BodyPart messageBodyPart = new MimeBodyPart();
	    
	    while(it.hasNext()) {
	    	AppIdUser user = (AppIdUser) it.next();
	    	EmailAdressat adressat = user.getAdressat();
	    	
	    	logger_.debug("Sende E-mail and: " + adressat.getName() + " - " + adressat.getEmail());
	    	
	    	// Every recipient goes into BCC, so no recipient sees the others; each address is
	    	// built as name<email> for InternetAddress to parse.
	    	message.addRecipient(Message.RecipientType.BCC, new InternetAddress(adressat.getName() + "<" + adressat.getEmail()  + ">"));

	    	// Log entries are only collected here; they are stored after the send succeeds.
	    	LogEntry le = new LogEntry();
	    	le.setEmail(adressat.getEmail());
	    	le.setName(adressat.getName());
	    	le.setProtId(entry);
	    	logEntries.add(le);
	    }
	    

	    BinaryDocument bdoc =  new BinaryDocument(getMailBody(entry), "status.html", "text/html");
	    
	    // The moazsId goes in brackets; the success text follows only for status "Success", and
	    // every other status gets the failure text.
	    String subject = "[ " + entry.getMoazsId() + " ] ";
	    subject += "Success".equals(entry.getStatus()) ? "Zustellung erfolgreich" : "Zustellung fehlgeschlagen";
	    message.setSubject(subject);
	    
    	Multipart multipart = new MimeMultipart();
    	
    	messageBodyPart = new MimeBodyPart();
    	
    	DataSource source = new BufferDataSource(bdoc);
    	messageBodyPart.setDataHandler(new DataHandler(source));
    	messageBodyPart.setFileName(bdoc.getFileName());
		multipart.addBodyPart(messageBodyPart);
    	
	    message.setContent(multipart);
	    
	    Transport transport = session.getTransport("smtp");
	    // The static Transport.send connects, sends and closes by itself; if it throws, the entry
	    // stays unsent and no LogEntry is stored.
	    Transport.send(message);

	    entry.setSent(1);
		ProtocolEntryDAO dao = new ProtocolEntryDAO();
		dao.update(entry);
		
		for(int i=0; i<logEntries.size(); i++) {
			UtilsLogEntry.addLogEntry((LogEntry) logEntries.get(i));
		}
	}

	/**
	 * Picks the success or error template from the classpath by status, fills its placeholders and
	 * returns the result as a stream; a missing template gives a single-space body, so the mail is
	 * still sent.
	 */
	public static InputStream getMailBody(ProtocolEntry entry) throws Exception {
    	
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	String site = "Success".equals(entry.getStatus()) ? "z_success.html" : "z_error.html";
    	InputStream is = UtilsProtocolEntry.class.getClassLoader().getResourceAsStream("asit/moa/moazs/notifier/" + site);

    	if (is == null) {
    		logger_.debug("InputStream ist null: Ressource: " + site);
    		return new ByteArrayInputStream(" ".getBytes());
    	}
    		
    	Utils.dumpInputOutputStream(is, out);

    	String ret = out.toString();
    	
    	// Stored text is HTML-escaped before insertion so it appears as text in the page; the date
    	// is not escaped because it comes from a fixed pattern, in which kk runs from 1 to 24.
    	ret = Utils.replaceVariable(ret, "<appid>", escapeHtml(entry.getAppId())); 
    	ret = Utils.replaceVariable(ret, "<mzsid>", escapeHtml(entry.getMoazsId()));
    	SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy - kk:mm:ss");
    	ret = Utils.replaceVariable(ret, "<datum>", format.format(entry.getTimeStamp()));
    	ret = Utils.replaceVariable(ret, "<error>", escapeHtml(entry.getErrorMessage()));
    	
    	return new ByteArrayInputStream(ret.getBytes());
	}

	/**
	 * Each new entry starts with sent and fetched set to 0 and the current time, so the next
	 * sendEmail() run considers it and sendAfter is measured from now.
	 */
	public static void addProtocolEntry(DeliveryResponse response) throws HibernateException {
		ProtocolEntry entry = new ProtocolEntry();
		
		entry.setAppId(response.getAppDeliveryID());
		logger_.debug("MZSID: " + response.getMZSDeliveryID());
		entry.setMoazsId(response.getMZSDeliveryID());
		entry.setTimeStamp(new java.util.Date());
		entry.setStatus(response.getType());
		entry.setSent(0);
		entry.setFetched(0);
		
		// For type "Error", the response is cast to ErrorDeliveryResponse and its text, code and
		// document reference are copied, with null replaced by an empty string.
		if ("Error".equals(response.getType())) {
			ErrorDeliveryResponse r = (ErrorDeliveryResponse) response;
			entry.setErrorMessage(r.getText() != null ? r.getText() : "");
			entry.setErrorCode(r.getCode() != null ? r.getCode() : "");
			entry.setErrorFileName(r.getDocumentReference() != null ? r.getDocumentReference() : "");
		}
		
		addProtocolEntry(entry);
	}
}
