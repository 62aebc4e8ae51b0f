/*
 * Stores LogEntry rows recording which recipient was mailed about a protocol entry, and lists them
 * by that entry's id.
 */
package asit.moa.moazs.notifier;

import asit.moa.moazs.notifier.dao.LogEntryDAO;

import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;

public class UtilsLogEntry {

	static {
		try {
			_BaseRootDAO.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void addLogEntry(LogEntry logEntry) throws HibernateException {
		LogEntryDAO dao = new LogEntryDAO();
		dao.save(logEntry);
	}

	public static List getLogEntries(long protId) throws HibernateException {
		LogEntryDAO dao = new LogEntryDAO();
		// The protocol id is bound as a long; an empty list means no mail was logged for that
		// entry.
		Query query = dao.getSession().createQuery("from " + LogEntry.class.getName() + " as le where le.protId = ?");
		query.setLong(0, protId);
		
		return query.list();
	}
	
	
}
