/*
 * Answers a SOAP status query for one delivery id. The id is the text of the first element in the
 * SOAP Body. doPost looks up the matching protocol entry, marks it as fetched, and returns its app
 * id, error data, status and timestamp as a SOAP-wrapped success response. An unknown id yields a
 * SOAP error response with code 404, while malformed input or other failures give an HTTP 500.
 */
package asit.moa.moazs;

import asit.common.Utils;
import asit.moa.client.status.ErrorStatusResponseImpl;
import asit.moa.client.status.SuccessStatusResponseImpl;
import asit.moa.moazs.notifier.ProtocolEntry;
import asit.moa.moazs.notifier.UtilsProtocolEntry;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * In dieser Klasse ist der Service implementiert, mit dem
 * man Informationen über eine MOAZS-Geschäftszahl abfragen
 * kann.
 *
 */
public class MOAZSStatusService extends HttpServlet {

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {
			Document doc = Utils.readDocFromIsNS(request.getInputStream());
			// Takes the first text node of Body's first child; for example,
			// <Body><q>123</q></Body> gives "123". An element without a text child yields null and
			// is rejected below.
			Node mzsIdNode = XPathAPI.selectSingleNode(doc.getDocumentElement(), "/*[local-name()='Envelope']/*[local-name()='Body']/*[1]/text()");

			if (mzsIdNode == null) {
				throw new Exception("Unknown request format.");
			}

			String mzsid = mzsIdNode.getNodeValue();
			ProtocolEntry entry = UtilsProtocolEntry.getProtocolEntry(mzsid);

			// The 404 is carried only inside the SOAP body; the HTTP status of this response is
			// not changed.
			if (entry == null) {
				ErrorStatusResponseImpl r = new ErrorStatusResponseImpl();
				r.setCode("404");
				r.setMessage("Die Geschaeftszahl konnte nicht gefunden werden.");
				Element rElement = Utils.packIntoSoap(r.getElement());
				response.setContentType("text/xml");
				Utils.serializeElement(rElement, response.getOutputStream());
				return;
			}

			// Storing the fetched flag is best effort: a failure is only logged, and the status is
			// still returned.
			try {
				entry.setFetched(1);
				UtilsProtocolEntry.addProtocolEntry(entry);
			} catch (Exception e) {
				// Keine Fehlerbehandlung
				e.printStackTrace();
			}

			SuccessStatusResponseImpl r = new SuccessStatusResponseImpl();
			r.setAppId(entry.getAppId());
			r.setErrorCode(entry.getErrorCode());
			r.setErrorMessage(entry.getErrorMessage());
			r.setMZSID(entry.getMoazsId());
			r.setStatus(entry.getStatus());
			r.setTimeStamp(entry.getTimeStamp());

			Element rElement = Utils.packIntoSoap(r.getElement());
			response.setContentType("text/xml");
			Utils.serializeElement(rElement, response.getOutputStream());

		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Interner Server Fehler - "+e.getMessage());
			return;
		}
	}

}
