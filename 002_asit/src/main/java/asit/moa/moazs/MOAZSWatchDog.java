/*
 * A background thread that, until killed, repeatedly reads the "deletetime" setting in minutes,
 * deletes protocol entries older than that age, triggers the e-mail send, then sleeps 20 seconds.
 * Each step catches its own exceptions, so one failure does not end the loop.
 */
package asit.moa.moazs;

import asit.moa.moazs.notifier.Config;
import asit.moa.moazs.notifier.ProtocolEntry;
import asit.moa.moazs.notifier.UtilsConfig;
import asit.moa.moazs.notifier.UtilsProtocolEntry;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MOAZSWatchDog extends Thread {

	private static final long SLEEP_INTERVAL = 20 * 1000;
	static Log logger_ = LogFactory.getLog(MOAZSWatchDog.class.getName());
	
	private long interval_ = 0;
	private boolean isKilled_ = false;
	
	/**
	 * The loop checks this flag only at the top of each pass, so the thread stops after its
	 * current pass and sleep.
	 */
	public synchronized void kill() {
		isKilled_ = true;
	}
	
	@Override
	public void run() {
		while (!isKilled_) {
			// Fetch time interval from configuration
			try {
				Config cfg = UtilsConfig.get("deletetime");
				// A missing setting keeps the previous pass's interval.
				if (cfg != null) {
					interval_ = Long.parseLong(cfg.getValue());
				}
			} catch (Exception e) {
				// An unparsable value turns deletion off for this pass.
				interval_ = 0;
			}
			if (interval_ > 0) {
				Date olderThan = new Date();
				// Minutes become milliseconds: a setting of 60 puts the cutoff 3,600,000 ms before
				// now.
				olderThan.setTime(olderThan.getTime() - interval_ * 60 * 1000);
				try {
					List toDelete = UtilsProtocolEntry.getProtocolEntries(olderThan);
					Iterator it = toDelete.iterator();
					while (it.hasNext()) {
						ProtocolEntry entry = (ProtocolEntry) it.next();
						logger_.debug("Deleting entry (MZS): "+entry.getMoazsId());
						UtilsProtocolEntry.deleteProtocolEntry(entry);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				UtilsProtocolEntry.sendEmail();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				sleep(SLEEP_INTERVAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
