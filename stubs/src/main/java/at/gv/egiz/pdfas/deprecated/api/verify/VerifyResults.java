// Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.api.verify.VerifyResults: the results of a verification.
package at.gv.egiz.pdfas.deprecated.api.verify;

import java.util.List;

public interface VerifyResults {

	List<VerifyResult> getResults();

}
