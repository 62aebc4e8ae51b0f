/*
 * The highest fulfilled profile is the last of B-B, B-T, B-LT and B-LTA before the first result
 * other than "0", or null when B-B itself fails.
 */
package asit.moa.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XAdESFormCheckResultTest {

	private static String highest(String b, String t, String lt, String lta) throws Exception {
		XAdESFormCheckResult result = new XAdESFormCheckResult();
		result.setResult("B-B", b);
		result.setResult("B-T", t);
		result.setResult("B-LT", lt);
		result.setResult("B-LTA", lta);
		return result.getHighestFulfilledProfile();
	}

	@Test
	public void highestFulfilledProfile() throws Exception {
		assertEquals("B-LTA", highest("0", "0", "0", "0"));
		assertEquals("B-T", highest("0", "0", "1", "0"));
		assertEquals("B-B", highest("0", "2", "0", "0"));
		assertNull(highest("1", "0", "0", "0"));
	}
}
