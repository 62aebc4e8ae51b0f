/*
 * Stand-in for IAIK's at.iaik.commons.moa.sp.multipart.asic.ASICCMSSignatureResult: the
 * MOA-SP result of one CMS signature of an ASiC container.
 */
package at.iaik.commons.moa.sp.multipart.asic;

import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse;

import java.util.Date;
import java.util.List;

public interface ASICCMSSignatureResult extends VerifyCMSSignatureResponse {

  Date getSignatureDate();

  /** The names of the container's files the signature signs. */
  List<String> getSignedFiles();
}
