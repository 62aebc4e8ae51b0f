package at.asit.verifysignaturetool.webservice.binding;

import at.asit.verifysignaturetool.webservice.VerificationServiceHandler;

import javax.xml.bind.JAXBException;

import org.apache.axiom.om.OMElement;

/**
 * Java Skeleton
 */
public class VerificationServiceSkeleton implements
		VerificationServiceSkeletonInterface {

	/**
	 * @param verifyDocumentRequest
	 *            the request for the WebService VerifyDocument
	 * @return the response of {@link VerificationServiceHandler}, signed
	 */
	@Override
	public VerifyDocumentResponse verifyDocument(
			VerifyDocumentRequest verifyDocumentRequest)
			throws VerificationFault {
		OMElement response = new VerificationServiceHandler().verifyDocument(verifyDocumentRequest);
		try {
			return (VerifyDocumentResponse) VerificationServiceMessageReceiverInOut.fromOM(response);
		} catch (JAXBException e) {
			throw new VerificationFault(e);
		}
	}
}
