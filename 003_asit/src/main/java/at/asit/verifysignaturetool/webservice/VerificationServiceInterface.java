package at.asit.verifysignaturetool.webservice;

import at.asit.verifysignaturetool.webservice.binding.VerificationFault;
import at.asit.verifysignaturetool.webservice.binding.VerifyDocumentRequest;

import org.apache.axiom.om.OMElement;

/**
 * Interface of the VerifySignatureTool webservice. This interface defines a
 * synchronous service operation returning the signed verification report for
 * the request passed in within the parameter.
 * 
 */
public interface VerificationServiceInterface {
	/**
	 * Operation Verify and create signed verification report for a document or
	 * signatures passed in with the VerifyDocumentRequest.
	 * 
	 * @param request
	 *          VerifyDocumentRequest.
	 * 
	 * @return the signed verification report as AXIOM element.
	 * @throws VerificationFault
	 *           the verification fault
	 */
	public OMElement verifyDocument(VerifyDocumentRequest request)
	    throws VerificationFault;
}
