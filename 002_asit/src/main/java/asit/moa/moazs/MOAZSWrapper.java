/*
 * Relays a raw delivery request to the MOA-ZS URL stored in configuration and, for accepted
 * deliveries, waits for the asynchronous result to appear as a protocol entry. The request body is
 * buffered in full, the URL comes from the "moazsurl" config entry, and the client forwards the
 * bytes. Error answers are passed back as they are. Otherwise the servlet polls once per second
 * for an entry with the returned MZS id, up to the "asyncto" timeout, and answers with success,
 * error or partial success.
 */
package asit.moa.moazs;

import asit.common.Utils;
import asit.moa.client.ClientFactory;
import asit.moa.client.deliver.moazs.DeliveryResponse;
import asit.moa.client.deliver.moazs.ErrorDeliveryResponse;
import asit.moa.client.deliver.moazs.MOAZSClient;
import asit.moa.client.deliver.moazs.PartialSuccessDeliveryResponse;
import asit.moa.client.deliver.moazs.SuccessDeliveryResponse;
import asit.moa.moazs.notifier.Config;
import asit.moa.moazs.notifier.ProtocolEntry;
import asit.moa.moazs.notifier.UtilsConfig;
import asit.moa.moazs.notifier.UtilsProtocolEntry;
import asit.moa.moazs.notifier.dao._RootDAO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.HibernateException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class MOAZSWrapper extends HttpServlet {

	static Log logger_ = LogFactory.getLog(MOAZSWrapper.class.getName());
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		logger_.debug("Reading MOAZS-Request.");
		// The whole body is copied here so the client can be handed a separate stream over the
		// same bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With a known length, reading stops after that many bytes or at an early end of stream;
		// with -1 (unknown length) it reads until end of stream.
		if (request.getContentLength() != -1){
			for (int i = 0; i < request.getContentLength(); i++) {
				int ch = request.getInputStream().read();
				if (ch == -1)
					break;
				out.write(ch);
			}
		} else {
			for (int ch = request.getInputStream().read(); ch != -1; ch = request.getInputStream().read()) {
				out.write(ch);
			}
		}
		// URL auslesen
		logger_.debug("Fetching URL");
		String url = null;
		try {
			// A HibernateException here is only logged and leaves url null, which leads to the 504
			// error response below.
			_RootDAO.initialize();
			Config config = UtilsConfig.get("moazsurl");
			if (config != null) {
				url = config.getValue();
			}
		} catch (HibernateException e) {
			e.printStackTrace();
		}
		logger_.debug("URL is: "+url);
		try {
			if (url == null) {
				// The configuration error goes out as a SOAP error response with code 504 and
				// empty ids, not as an HTTP error status.
				ErrorDeliveryResponse errorResponse = new ErrorDeliveryResponse("", "", "504", "MOAZSWrapper Internal Configuration Error: no MOA-ZS URL specified.", null);
				Element resp = Utils.packIntoSoap(errorResponse.getElement());
				response.setContentType("text/xml");
				Utils.serializeElement(resp, response.getOutputStream());
				return;
			}
			MOAZSClient client = (MOAZSClient) ClientFactory.getDeliveryClient("moazs");
			DeliveryResponse deliveryResponse = client.sendDeliveryRequest(url, new ByteArrayInputStream(out.toByteArray()));
			if (deliveryResponse == null) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Internal Server Error - MOAZS Client Null Response");
			} else if ("Error".equals(deliveryResponse.getType())) {
				// Fehler
				Element resp = Utils.packIntoSoap(deliveryResponse.getElement());
				response.setContentType("text/xml");
				Utils.serializeElement(resp, response.getOutputStream());
			} else {
				// Timeout auslesen
				int seconds = Integer.MAX_VALUE; 
				// A missing "asyncto" entry or a non-numeric value is caught and keeps the
				// Integer.MAX_VALUE default.
				try {
					Config cfg = UtilsConfig.get("asyncto");
					seconds = Integer.parseInt(cfg.getValue());
				}  catch (Exception e) {
					e.printStackTrace();
				}
				// Zero also means no limit, so the loop keeps waiting until an entry appears.
				if (seconds == 0) {
					seconds = Integer.MAX_VALUE;
				}
				// Warten auf MOAZS response
				boolean hasAnswer = false;
				// Each pass does one lookup and then sleeps one second, so asyncto=30 allows up to
				// 30 lookups over about 30 seconds. A lookup that throws counts as not found.
				for (int i =0; i < seconds && !hasAnswer; i++) {
					logger_.debug("Try to fetch entry with mzsid "+deliveryResponse.getMZSDeliveryID());
					ProtocolEntry entry = null;
					try {
						entry = UtilsProtocolEntry.getProtocolEntry(deliveryResponse.getMZSDeliveryID());
					} catch (Exception err) {
						err.printStackTrace();
					}
					if (entry != null) {
						try {
							entry.setFetched(1);
							UtilsProtocolEntry.addProtocolEntry(entry);
						} catch (Exception err) {
							err.printStackTrace();
						}
						hasAnswer = true;
						DeliveryResponse r = null; 
						// Any status other than "Success" becomes an error response that carries
						// the entry's code, message and file name.
						if ("Success".equals(entry.getStatus())) {
							r = new SuccessDeliveryResponse(entry.getAppId(), entry.getMoazsId());
						} else {
							r = new ErrorDeliveryResponse(entry.getAppId(), entry.getMoazsId(), entry.getErrorCode(), entry.getErrorMessage(), entry.getErrorFileName());
						}
						Element toSend = Utils.packIntoSoap(r.getElement());
						response.setContentType("text/xml");
						Utils.serializeElement(toSend, response.getOutputStream());
						return;
					}
					// An InterruptedException from sleep leaves the loop through the outer catch
					// as an HTTP 500.
					Thread.sleep(1000);
				}
				// Reached only when the timeout passes without an entry; the answer is a partial
				// success that carries both ids from the first response.
				DeliveryResponse r = new PartialSuccessDeliveryResponse(deliveryResponse.getAppDeliveryID(), deliveryResponse.getMZSDeliveryID());
				Element toSend = Utils.packIntoSoap(r.getElement());
				response.setContentType("text/xml");
				Utils.serializeElement(toSend, response.getOutputStream());
			}
		} catch (Exception e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Internal Server Error - "+e.getMessage());
		}
	}
}
