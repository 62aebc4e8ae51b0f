/*
 * Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.api.verify.SignatureCheck: a check
 * code reported by the verification server.
 */
package at.gv.egiz.pdfas.deprecated.api.verify;

public interface SignatureCheck {

  int getCode();
}
