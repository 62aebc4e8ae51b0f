/*
 * Stand-in for IAIK's at.iaik.commons.moa.sp.multipart.pdf.PDFSignatureResult: the MOA-SP
 * result of one PDF signature (a CMS signature in a PDF).
 */
package at.iaik.commons.moa.sp.multipart.pdf;

import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse;

import java.util.Date;

public interface PDFSignatureResult extends VerifyCMSSignatureResponse {

  /** The signing time the signature dictionary claims (/M). */
  Date getSignatureDate();

  PAdESFormCheckResult getPadesFormCheckResult();

  /** The /ByteRange of the signature: "start,length,start,length". */
  String getSignatureByteRange();

  /** True if the byte range ends at the end of the PDF. */
  boolean isSignatureCoversFullPDF();

  /** E.g. "SHA256WITHRSA". */
  String getSignatureAlgorithm();

  /** 0 unless MOA-SP gave a reason; major 3, minor 25: the signature (type) was not checked. */
  int getExtendedCertificateCheckMajorCode();

  int getExtendedCertificateCheckMinorCode();
}
