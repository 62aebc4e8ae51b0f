package at.asit.verifysignaturetool.webservice.binding;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry of the root elements of the VerificationService schema (namespace
 * http://reference.e-government.gv.at/namespace/verificationservice/20120922#), through which
 * JAXBContext.newInstance("at.asit.verifysignaturetool.webservice.binding") finds the binding.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * @return a new {@link VerifyDocumentRequest}
	 */
	public VerifyDocumentRequest createVerifyDocumentRequest() {
		return new VerifyDocumentRequest();
	}

	/**
	 * @return a new {@link VerifyDocumentResponse}
	 */
	public VerifyDocumentResponse createVerifyDocumentResponse() {
		return new VerifyDocumentResponse();
	}

	/**
	 * @return a new {@link ErrorResponse}
	 */
	public ErrorResponse createErrorResponse() {
		return new ErrorResponse();
	}
}
