/*
 * Abstract front controller that renders pages through a subclass-supplied ContentFactory. init
 * reads the server address and debug flag from context init parameters and asks the subclass for
 * the factory once. Each GET or POST hands the current request and response to that one shared
 * factory, copies its content and titles into session attributes, and forwards to either the
 * factory's redirector or the dispatch JSP.
 */
package asit.framework.servlet;

import asit.framework.servlet.content.ContentFactory;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class FrontEndServlet extends HttpServlet{
	  /**
	   * Relative JSP path used when the factory names no redirector; subclasses can replace it
	   * through setResponseJSP.
	   */
	  protected String dispatchJSP_="dispatch.jsp";
	  protected String serverAddress_;
	  protected boolean debugMode_=true;
	  protected RequestDispatcher jspDispatcher_;
	  protected ContentFactory contentFactoryImpl_;
	  protected ServletConfig globalServletConfig_;

	static Logger logger_ = Logger.getLogger(FrontEndServlet.class.getName());

	public void init(ServletConfig config) throws ServletException {
	    // This sets a JVM-wide system property, so it affects the whole process and not just this
	    // servlet.
	    System.setProperty("file.encoding","UTF-8");
	    globalServletConfig_ = config;
	    try{
	      serverAddress_=config.getServletContext().getInitParameter("serveraddress");
	      debugMode_="true".equalsIgnoreCase(config.getServletContext().getInitParameter("debugMode"));
	      // If the subclass throws here, the exception is only printed, init returns normally and
	      // contentFactoryImpl_ stays null.
	      contentFactoryImpl_=getContentFactory();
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

		   // The encoding must be set before any request parameter is read, or it has no effect on
		   // parsing.
		   request.setCharacterEncoding("UTF-8");
		   response.setContentType("text/html; charset=UTF-8");

		  // One factory instance serves every request, and it holds the current request and
		  // response. The lock keeps each request's setters, getters and forward together so one
		  // request cannot read content built for another.
		  synchronized(this){
		   contentFactoryImpl_.setHttpServletRequest(request);
		   contentFactoryImpl_.setHttpServletResponse(response);

		   //set default attributes
		   logger_.debug("Setting default attributes.");
			// Stored in the session rather than the request, so these values remain visible to
			// later requests of the same session until overwritten.
			request.getSession().setAttribute("DISPATCH_CONTENT",contentFactoryImpl_.getContent());
			// With no serveraddress parameter this becomes "null/" through string concatenation.
			request.getSession().setAttribute("DISPATCH_BASE_URI",serverAddress_+"/");
			request.getSession().setAttribute("PAGE_TITLE",contentFactoryImpl_.getPageTitle());
			request.getSession().setAttribute("DISPATCH_TITLE",contentFactoryImpl_.getDispatchTitle());
			request.getSession().setAttribute("FORM_TITLE",contentFactoryImpl_.getContentTitle());

			// set additional attributes
			logger_.debug("Setting additional attributes.");

			if(contentFactoryImpl_.getRedirector()==null) jspDispatcher_ = request.getRequestDispatcher(dispatchJSP_);
			else jspDispatcher_ = request.getRequestDispatcher(contentFactoryImpl_.getRedirector());
			// The forward runs while the lock is held, so the JSP finishes before the next request
			// can reset the factory.
			jspDispatcher_.forward(request, response);
		  }
	}

	/**
	 * Affects every later request, since the field is shared by all requests to this servlet.
	 */
	protected void setResponseJSP(String responseJSP){
		  dispatchJSP_=responseJSP;
	}

	  protected void setServerAddress(String serverAddress){
		  serverAddress_=serverAddress;
	  }

	protected abstract ContentFactory getContentFactory() throws Exception;

	public String getRealPath(String filename){
	  return globalServletConfig_.getServletContext().getRealPath(filename);
	}


}
