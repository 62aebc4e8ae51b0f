// Stand-in for IAIK CMS's iaik.cms.CMSRuntimeException: an unchecked error of the CMS classes.
package iaik.cms;

public class CMSRuntimeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public CMSRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
