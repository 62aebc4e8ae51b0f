/*
 * Servlet that shows the Bescheid stored under the session attribute "Bescheid". It writes the
 * Bescheid as XML with an xml-stylesheet processing instruction, so the browser renders it through
 * XSLT. GET is handled exactly like POST. Without a stored Bescheid, a fixed HTML not-found page
 * is written instead.
 */
package asit.bescheid;

import asit.common.Utils;
import asit.config.Configuration;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

public class ShowBescheid extends HttpServlet {

	protected static Log log_ = LogFactory.getLog(ShowBescheid.class.getName());


	public void doGet(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		doPost(request, response);
	}
	
	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		log_.debug("Entering doPost.");
		
		HttpSession session = request.getSession();
		
		if (session == null) {
			log_.debug("Ung\ufffdltige Session");
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Die Session ist ung&uuml;ltig");
			return;
		} else {
			log_.debug("Session: " + session);
			
			// Lists every session attribute name at debug level to help trace what the session
			// holds.
			Enumeration enumeration = session.getAttributeNames();
			log_.debug("Attributes:");
			while (enumeration.hasMoreElements()) {
				log_.debug(enumeration.nextElement());
			}
		}
		
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		OutputStream out = response.getOutputStream();
		
	    log_.debug("ShowBescheid: " + request.getSession().getAttribute("Bescheid"));
		// With no Bescheid in the session, the content type is reset to plain text/html and the
		// not-found page is written as UTF-8 bytes.
		if (request.getSession().getAttribute("Bescheid") == null) {
			response.setContentType("text/html");			
			out.write(getNotFoundText().getBytes("UTF-8"));
		} else {
	        response.setContentType("text/xml");
	        Bescheid bescheid = (Bescheid)request.getSession().getAttribute("Bescheid");
	        try {
		    	DocumentBuilderFactory factory = Utils.getDocumentBuilderFactory();
				factory.setNamespaceAware(true);
				DocumentBuilder builder = factory.newDocumentBuilder();
		    	Document doc = builder.newDocument();
		    	// The configuration is loaded from the servlet context on every request. Its
		    	// stylesheet URL is used only when the Bescheid has none of its own.
		    	Configuration config = new Configuration();
				config.loadFromConfigFile(request.getSession().getServletContext());
            String styleSheetURL = bescheid.getBStyleSheetURL() == null ? config.getSSURL() : bescheid.getBStyleSheetURL();
		    	doc.appendChild(doc.createProcessingInstruction("xml-stylesheet" , "type=\"text/xsl\" href=\"" + styleSheetURL  + "\""));		    	
		        doc.appendChild(bescheid.toElement(doc));
				Utils.serializeDocument(doc, out); 		        
			} catch (Exception e) {
				e.printStackTrace();
			}	        
		}		
	}

	/**
	 * Protected so that a subclass can supply a different not-found page.
	 */
	protected String getNotFoundText() {
		return "<html><head><title>Nicht gefunden</title></head><body>"
						+ "<h1>Fehler - Nicht gefunden</h1>"
						+ "<p>Die angeforderte Ressource ist leider nicht verf&uuml;gbar.</p>"
						+ "</body></html>";
	}

	
}
