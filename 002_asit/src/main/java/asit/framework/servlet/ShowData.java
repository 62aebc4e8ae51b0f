/*
 * Returns an XML document that earlier processing stored in the session under "xmldata". The
 * document is sent only when the request's "sessionid" parameter equals the current session id.
 * Otherwise the servlet writes a fixed HTML not-found page. GET is routed to the same handling as
 * POST, and init only records the config, server address and debug flag.
 */
package asit.framework.servlet;

import asit.framework.servlet.content.ContentFactory;

import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.util.DOMUtilsImpl;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class ShowData extends HttpServlet{
	  protected String dispatchJSP_="dispatch.jsp";
	  protected String serverAddress_;
	  protected boolean debugMode_=true;
	  protected RequestDispatcher jspDispatcher_;
	  protected ContentFactory contentFactoryImpl_;
	  protected ServletConfig globalServletConfig_;
	  
	static Logger logger_ = Logger.getLogger(ShowData.class.getName());

	public void init(ServletConfig config) throws ServletException {
	    // This sets a JVM-wide system property, so it affects the whole process and not just this
	    // servlet.
	    System.setProperty("file.encoding","UTF8");
	    globalServletConfig_ = config;
	    try{
	      serverAddress_=config.getServletContext().getInitParameter("serveraddress");
	      debugMode_="true".equalsIgnoreCase(config.getServletContext().getInitParameter("debugMode"));
	    }catch(Exception e){
	      e.printStackTrace();
	    }
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	throws IOException, ServletException {
	    	doPost(req, resp);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		 logger_.debug("Entering doPost.");
		 logger_.debug("Session: " + request.getSession(true).getId());

		   request.setCharacterEncoding("UTF-8");
		   response.setContentType("text/html; charset=UTF-8");
				   
		   OutputStream out=response.getOutputStream();
		   // getSession(true) creates a session if none exists. A fresh session holds no xmldata,
		   // so it falls through to the not-found page. Example: with session id ABC,
		   // "?sessionid=ABC" plus a stored document yields XML, while "?sessionid=XYZ" yields the
		   // HTML page.
		   if(request.getSession(true).getId().equals(request.getParameter("sessionid"))
				   && request.getSession().getAttribute("xmldata")!=null){
			   response.setContentType("text/xml");	   
				// The cast throws ClassCastException if something other than a DOM Document was
				// stored under that key.
				org.w3c.dom.Document signedData=(Document)request.getSession().getAttribute("xmldata");
				try {
					DOMUtilsImpl.serializeDocument(signedData, out);
				} catch (DOMUtilsException e) {
					// A serialization failure is only printed. Any bytes already written stay in
					// the response.
					e.printStackTrace();
				}
		   }else{
			   response.setContentType("text/html");
			   // The umlaut is written as an HTML entity, so the page text is plain ASCII whatever
			   // the encoding.
			   out.write(getNotFoundText().getBytes("UTF-8"));
		   }
	}
	
	/**
	 * Protected so a subclass can supply a different not-found page.
	 */
	protected String getNotFoundText(){
		return "<html><head><title>Nicht gefunden</title></head><body><h1>Fehler - Nicht gefunden</h1><p>Die angeforderte Ressource ist leider nicht verf&uuml;gbar.</p></body></html>";
	}

	  protected void setServerAddress(String serverAddress){
		  serverAddress_=serverAddress;
	  }

	public String getRealPath(String filename){
	  return globalServletConfig_.getServletContext().getRealPath(filename);
	}
	
	
}
