/*
 * Stand-in for IAIK's at.iaik.commons.moa.sp.multipart.cms.CAdESFormCheckResult: the
 * highest CAdES profile (e.g. "B-B", "B-LT") MOA-SP found fulfilled.
 */
package at.iaik.commons.moa.sp.multipart.cms;

public interface CAdESFormCheckResult {

  String getHighestFulfilledProfile();
}
