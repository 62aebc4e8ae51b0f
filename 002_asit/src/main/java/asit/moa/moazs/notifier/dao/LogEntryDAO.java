/*
 * Data access for LogEntry records, naming LogEntry as the reference class.
 */
package asit.moa.moazs.notifier.dao;

import asit.moa.moazs.notifier.LogEntry;

/**
 * DAO of LogEntry.
 */
public class LogEntryDAO extends _RootDAO {

	public Class getReferenceClass() {
		return LogEntry.class;
	}
}
