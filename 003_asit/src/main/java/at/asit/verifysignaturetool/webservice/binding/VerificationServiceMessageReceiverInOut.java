package at.asit.verifysignaturetool.webservice.binding;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.dom.DOMResult;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.receivers.AbstractInOutMessageReceiver;
import org.apache.axis2.util.XMLUtils;
import org.w3c.dom.Document;

/**
 * Axis2 message receiver of the VerificationService (in-out, JAXB data
 * binding): reads the VerifyDocumentRequest of the SOAP body, hands it to the
 * service class ({@link VerificationServiceSkeletonInterface}) and writes its
 * VerifyDocumentResponse into the SOAP body of the answer. A
 * {@link VerificationFault} becomes a SOAP fault whose detail carries its
 * ErrorResponse.
 */
public class VerificationServiceMessageReceiverInOut extends AbstractInOutMessageReceiver {

	private static JAXBContext context;

	@Override
	public void invokeBusinessLogic(MessageContext msgContext, MessageContext newMsgContext) throws AxisFault {
		try {
			VerificationServiceSkeletonInterface skeleton = (VerificationServiceSkeletonInterface) getTheImplementationObject(msgContext);
			VerifyDocumentRequest request = (VerifyDocumentRequest) fromOM(msgContext.getEnvelope().getBody().getFirstElement());
			VerifyDocumentResponse response;
			try {
				response = skeleton.verifyDocument(request);
			} catch (VerificationFault e) {
				AxisFault fault = new AxisFault(e.getMessage(), e);
				if (e.getFaultMessage() != null)
					fault.setDetail(toOM(e.getFaultMessage()));
				throw fault;
			}
			SOAPEnvelope envelope = getSOAPFactory(msgContext).getDefaultEnvelope();
			envelope.getBody().addChild(toOM(response));
			newMsgContext.setEnvelope(envelope);
		} catch (Exception e) {
			throw AxisFault.makeFault(e);
		}
	}

	/**
	 * @param element
	 *            an element of the VerificationService schema
	 * @return its JAXB object
	 */
	public static Object fromOM(OMElement element) throws JAXBException {
		return getContext().createUnmarshaller().unmarshal(element.getXMLStreamReader());
	}

	/**
	 * @param value
	 *            a JAXB object of a root element of the VerificationService
	 *            schema
	 * @return its element
	 */
	public static OMElement toOM(Object value) throws Exception {
		DOMResult result = new DOMResult();
		getContext().createMarshaller().marshal(value, result);
		return XMLUtils.toOM(((Document) result.getNode()).getDocumentElement());
	}

	private static synchronized JAXBContext getContext() throws JAXBException {
		if (context == null)
			context = JAXBContext.newInstance(ObjectFactory.class);
		return context;
	}
}
