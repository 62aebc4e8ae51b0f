/*
 * Servlet that sends one delivery per request. Request parameters supply the sender data, a
 * receiver with name and email, the metadata and a single text attachment on the "moazs" client,
 * which posts to the URL in the moazsurl context parameter. The response type and IDs, plus the
 * error code and text for "Error" responses, become request attributes for send.jsp, and any
 * exception gives HTTP 500.
 */
package asit.moa.moazs;

import asit.moa.client.ClientFactory;
import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.deliver.address.KompNatuerlichePerson;
import asit.moa.client.deliver.moazs.DeliveryResponse;
import asit.moa.client.deliver.moazs.ErrorDeliveryResponse;
import asit.moa.client.deliver.moazs.MOAZSClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MOAZSClientQuickTest extends HttpServlet {

	/**
	 * GET is handled exactly like POST, so the form may use either method.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
	    	        MOAZSClient client = (MOAZSClient) ClientFactory.getDeliveryClient("moazs");
	    	    	client.setSenderData(request.getParameter("senderdata"), request.getParameter("keygroup"));
	    	    	// adressat
	    	    	Adressat adressat = new Adressat();
	    	    	KompNatuerlichePerson person = new KompNatuerlichePerson();
	    	    	person.setPVorname(request.getParameter("vorname"));
	    	    	person.setPFamilienname(request.getParameter("nachname"));
	    	    	adressat.setAInternetAdress(request.getParameter("email"));
	    	    	adressat.setPerson(person);
	    	    	client.setReceiver(adressat);
	    	    	
	    	    	client.setMetaData(request.getParameter("appid"), "nonRSa", false);
	    	    	// The data parameter becomes the attachment body under the fixed name
	    	    	// anhang.txt, encoded with the platform default charset.
	    	    	client.addPayLoadBinaryDocument(new ByteArrayInputStream(request.getParameter("data").getBytes()), "anhang.txt", "text/plain");
	    	    	DeliveryResponse r = client.sendDeliveryRequest(getServletContext().getInitParameter("moazsurl"));
	    	    	request.setAttribute("type", r.getType());
	    	    	request.setAttribute("mzsid", r.getMZSDeliveryID());
	    	    	request.setAttribute("appid", r.getAppDeliveryID());
	    	    	// The cast assumes that every response typed "Error" is an
	    	    	// ErrorDeliveryResponse; otherwise the resulting ClassCastException lands in
	    	    	// the 500 branch.
	    	    	if ("Error".equals(r.getType())) {
	    	    			ErrorDeliveryResponse er = (ErrorDeliveryResponse) r;
	    	    			request.setAttribute("errcode", er.getCode());
	    	    			request.setAttribute("errtext", er.getText());
	    	    	}
	    	    	request.getRequestDispatcher("send.jsp").forward(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Interner Server Fehler - "+e.getMessage());
			return;
		}
	}

}
