/*
 * Stand-in for IAIK's at.iaik.commons.moa.sp.multipart.pdf.PAdESFormCheckResult: the
 * highest PAdES profile MOA-SP found fulfilled.
 */
package at.iaik.commons.moa.sp.multipart.pdf;

public interface PAdESFormCheckResult {

  String getHighestFulfilledProfile();
}
