/*
 * Receives callback messages in SOAP form, turns the first element of the Body into a delivery
 * response and records it as a protocol entry, then answers with a SOAP-wrapped <ok/>. The servlet
 * lifecycle also sets up data access and a watchdog: init initializes _BaseRootDAO before it
 * starts the watchdog, and destroy stops the watchdog.
 */
package asit.moa.moazs;

import asit.common.Utils;
import asit.moa.client.deliver.moazs.DeliveryResponse;
import asit.moa.client.deliver.moazs.MOAZSClientImpl;
import asit.moa.moazs.notifier.UtilsProtocolEntry;
import asit.moa.moazs.notifier._BaseRootDAO;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * Diese Klasse stellt den Service für einen Notifier zur
 * Verfügung
 *
 */

public class MOAZSNotifierService extends HttpServlet {

	/**
	 * Assigned only in init; it stays null if _BaseRootDAO initialization fails, which is why
	 * destroy checks for null.
	 */
	MOAZSWatchDog watchdog = null;

	@Override
	public void destroy() {
		super.destroy();
		if (watchdog != null) watchdog.kill();
	}

	@Override
	public void init() throws ServletException {
		super.init();
 		try {
 			_BaseRootDAO.initialize();
			watchdog = new MOAZSWatchDog();
			watchdog.start();
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {
			Document doc = Utils.readDocFromIsNS(request.getInputStream());
			// local-name() matches Envelope and Body in any namespace, and only the first child
			// element of Body is taken.
			NodeList resp = XPathAPI.selectNodeList(doc.getDocumentElement(), "/*[local-name()='Envelope']/*[local-name()='Body']/*[1]");

			// An empty Body throws here, so the sender gets an HTTP 500 instead of <ok/> and
			// nothing is recorded.
			if (resp.getLength() <= 0) {
				throw new Exception("Kein SOAP Content gefunden.");
			}
			DeliveryResponse deliveryResponse = MOAZSClientImpl.parseResponse((Element) resp.item(0));
			UtilsProtocolEntry.addProtocolEntry(deliveryResponse);
			response.setContentType("text/xml");
			Utils.serializeElement(Utils.packIntoSoap(Utils.parseXMLString("<ok/>").getDocumentElement()), response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Interner Server Error - "+e.getMessage());
			return;
		}
	}

}
