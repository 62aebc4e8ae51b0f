package at.asit.verifysignaturetool.webapp.util;

import at.iaik.commons.webapp.WebLink;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Utility class providing methods for common tasks related to the web
 * application.
 */
public final class WebAppUtil {
    /**
     * Configured Logger.
     */
    private static Logger log = Logger.getLogger(WebAppUtil.class);

    /**
     * Clean up the current session by removing the verification related attributes.
     * 
     * @param httpSession
     *            reference to the HttpSession to clean
     */
    public static void cleanUpSession(final HttpSession httpSession) {
        log.debug("Cleaning up session.");
        httpSession.removeAttribute("verify.jsp:org.apache.struts.upload.FormFile");
        httpSession.removeAttribute("at.asit.verifysignaturetool.verification.VerificationRecord");
        httpSession.removeAttribute("Hashtable<Locale, Attachment>:application/pdf:protocol");
        httpSession.removeAttribute("at.iaik.commons.delivery.Attachment:candidate");
    }

    /**
     * Adds all attributes needed by the status.jsp page to the request.
     * @param request The request to write the status-data to
     * @param title The page title attribute to write
     * @param infotext The informational text attribute to write
     * @param subtitle The display subtitle attribute to write
     * @param content The html content attribute to write
     */
    public static void prepareStatusData(final HttpServletRequest request, final String title, final String infotext, final String subtitle, final String content)
    {
    	WebAppUtil.prepareStatusData(request, title, infotext, subtitle, content, null);
    }
    
    /**
     * Adds all attributes needed by the status.jsp page to the request.
     * @param request The request to write the status-data to
     * @param title The page title attribute to write
     * @param infotext The informational text attribute to write
     * @param subtitle The display subtitle attribute to write
     * @param content The html content attribute to write
     * @param forward The optional link target attribute to write
     * @param webLink A generic web link
     */
    public static void prepareStatusData(final HttpServletRequest request, final String title, final String infotext, final String subtitle, final String content, final String forward, final WebLink webLink)
    {
        request.setAttribute("status.jsp:title", title);
        request.setAttribute("status.jsp:infotext", infotext);
        request.setAttribute("status.jsp:subtitle", subtitle);
        request.setAttribute("status.jsp:content", content);
        request.setAttribute("status.jsp:forward", forward);
        request.setAttribute("status.jsp:at.iaik.commons.webapp.WebLink",webLink);
    }
    
    /**
     * Adds all attributes needed by the status.jsp page to the request.
     * @param request The request to write the status-data to
     * @param title The page title attribute to write
     * @param infotext The informational text attribute to write
     * @param subtitle The display subtitle attribute to write
     * @param content The html content attribute to write
     * @param forward The optional link target attribute to write
     */
    public static void prepareStatusData(final HttpServletRequest request, final String title, final String infotext, final String subtitle, final String content, final String forward)
    {
    	WebAppUtil.prepareStatusData(request, title, infotext, subtitle, content, forward, null);
    }
    
    public static void handOverWindowPosition(final HttpServletRequest request)
    {
        String xOffset = request.getParameter("pageXOffset");
        String yOffset = request.getParameter("pageYOffset");

        if (xOffset != null)
        {
            log.trace("window xOffset = " + xOffset);
        }
        else
        {
            xOffset = "0";
            log.trace("no window xOffset data provided; assuming xOffset = 0");
        }

        if (yOffset != null)
        {
            log.trace("window yOffset = " + yOffset);
        }
        else
        {
            yOffset = "0";
            log.trace("no window yOffset data provided; assuming yOffset = 0");
        }
        
        request.setAttribute("pageXOffset",xOffset);
        request.setAttribute("pageYOffset", yOffset);
    }
    
    
    private WebAppUtil() {
    }
}
