/*
 * Stand-in for IAIK's at.iaik.commons.moa.sp.multipart.pdf.VerifyPDFSignatureResponse: what MOA-SP
 * reports for the signatures of a PDF, in the order of their byte ranges.
 */
package at.iaik.commons.moa.sp.multipart.pdf;

import java.util.List;

public interface VerifyPDFSignatureResponse {

  List<PDFSignatureResult> getPdfSignatureResults();
}
