/*
 * Stand-in for IAIK's at.iaik.commons.moa.sp.multipart.pdf.PDFSignatureResult: the MOA-SP
 * result of one PDF signature (a CMS signature in a PDF).
 */
package at.iaik.commons.moa.sp.multipart.pdf;

import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse;

import java.util.Date;

public interface PDFSignatureResult extends VerifyCMSSignatureResponse {

  Date getSignatureDate();

  PAdESFormCheckResult getPadesFormCheckResult();
}
