package at.asit.verifysignaturetool.webservice.binding;

/**
 * Skeleton class for WebService VerificationService
 */
public interface VerificationServiceSkeletonInterface {
	/**
	 * @param verifyDocumentRequest
	 *            the request for the WebService VerifyDocument
	 */

	public VerifyDocumentResponse verifyDocument(
			VerifyDocumentRequest verifyDocumentRequest)
			throws VerificationFault;
}
