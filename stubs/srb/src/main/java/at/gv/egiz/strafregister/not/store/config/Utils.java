// Stand-in for EGIZ Strafregister's at.gv.egiz.strafregister.not.store.config.Utils: where the stores are.
package at.gv.egiz.strafregister.not.store.config;

public class Utils {

	/** @return the directory named by the system property egiz.bescheide.configuration */
	public static String getBaseDirectory() {
		return System.getProperty("egiz.bescheide.configuration");
	}
}
