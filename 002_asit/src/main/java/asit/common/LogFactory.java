package asit.common;

import org.apache.log4j.Logger;

/**
 * Hands out the log4j loggers of the library.
 */
public class LogFactory {

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
}
