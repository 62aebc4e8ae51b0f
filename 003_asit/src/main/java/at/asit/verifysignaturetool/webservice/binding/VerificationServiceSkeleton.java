package at.asit.verifysignaturetool.webservice.binding;

/**
 * Java Skeleton
 */
public class VerificationServiceSkeleton implements
		VerificationServiceSkeletonInterface {

	/**
	 * @param verifyDocumentRequest
	 *            the request for the WebService VerifyDocument
	 */
	@Override
	public VerifyDocumentResponse verifyDocument(
			VerifyDocumentRequest verifyDocumentRequest)
			throws VerificationFault {
		throw new UnsupportedOperationException(
				"Please implement " + this.getClass().getName() + "#verifyDocument");
	}
}
