/*
 * Stand-in for IAIK's at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClientException:
 * a VerifyCMSSignatureRequest that could not be sent or was answered with a fault.
 */
package at.iaik.commons.moa.sp.multipart.cms;

public class VerifyCMSSignatureClientException extends Exception {

  private static final long serialVersionUID = 1L;

  public VerifyCMSSignatureClientException(String message, Throwable cause) {
    super(message, cause);
  }
}
