/*
 * Asks the MOA-ZS status service about one delivery and turns the answer into a StatusResponse.
 * The MZS id must be set before getRequest runs; it builds a fresh document holding a
 * ns1:StatusRequest with the id as text. sendStatusRequest sends that request through the
 * inherited sendRequest and hands the returned element to parseResponse. parseResponse builds an
 * error or a success object from the local name of the first child element.
 */
package asit.moa.client.status;

import asit.moa.client.AbstractClient;
import asit.moa.client.exception.ClientException;

import java.text.ParseException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The client of the MOA-ZS status service: the request is a
 * ns1:StatusRequest holding the MZS delivery id.
 */
public class StatusClientImpl extends AbstractClient implements StatusClient {

	protected String mzsId_ = null;

	public StatusClientImpl() throws ClientException {
		super();
	}

	public void setMZSID(String mzsId) {
		mzsId_ = mzsId;
	}

	public Element getRequest() throws ClientException {
		if (mzsId_ == null)
			throw new ClientException("Please set first the MZS delivery id.");
		// doc_ is replaced on each call, so every request starts from an empty document.
		doc_ = AbstractClient.createNewDocument();
		Element request = doc_.createElementNS(StatusResponse.NS, "ns1:StatusRequest");
		request.setAttribute("xmlns:ns1", StatusResponse.NS);
		request.appendChild(doc_.createTextNode(mzsId_));
		return request;
	}

	public StatusResponse sendStatusRequest(String address) throws ClientException {
		return parseResponse(sendRequest(address));
	}

	/** Reads a ns1:StatusResponse element. */
	public static StatusResponse parseResponse(Element response) throws ClientException {
		Element result = null;
		// Only the first element child counts: text and whitespace nodes before it are skipped,
		// and the loop stops as soon as one element is found.
		for (Node n = response.getFirstChild(); n != null && result == null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				result = (Element) n;
		}
		if (result != null && "Error".equals(result.getLocalName())) {
			ErrorStatusResponseImpl error = new ErrorStatusResponseImpl();
			error.setCode(StatusResponse.getValue(result, "Code"));
			error.setMessage(StatusResponse.getValue(result, "Message"));
			return error;
		}
		// A response with no element child, or with one named neither Error nor Success, is
		// rejected; the message names the outer element, not that child.
		if (result == null || !"Success".equals(result.getLocalName()))
			throw new ClientException("Unknown status response: " + response.getLocalName());
		SuccessStatusResponseImpl success = new SuccessStatusResponseImpl();
		success.setAppId(StatusResponse.getValue(result, "AppDeliveryID"));
		success.setMZSID(StatusResponse.getValue(result, "MZSDeliveryID"));
		success.setStatus(StatusResponse.getValue(result, "Status"));
		success.setErrorCode(StatusResponse.getValue(result, "ErrorCode"));
		success.setErrorMessage(StatusResponse.getValue(result, "ErrorMessage"));
		String timeStamp = StatusResponse.getValue(result, "TimeStamp");
		try {
			// A missing TimeStamp leaves the time null, but one that doesn't fit the pattern, such
			// as a value without the .SSS fraction, fails the whole parse as a ClientException.
			success.setTimeStamp(timeStamp == null ? null : StatusResponse.dateTimeFormat().parse(timeStamp));
		} catch (ParseException e) {
			throw new ClientException(e);
		}
		return success;
	}
}
