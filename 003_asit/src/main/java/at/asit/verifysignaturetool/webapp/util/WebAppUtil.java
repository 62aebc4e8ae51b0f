package at.asit.verifysignaturetool.webapp.util;

import at.asit.verifysignaturetool.webapp.config.WebConstants;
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
        // Only these four attributes are removed; any other session attribute survives.
        httpSession.removeAttribute(WebConstants.UPLOADFORM_FORMFILE_ID);
        httpSession.removeAttribute(WebConstants.VERIFYRESULT_ID);
        httpSession.removeAttribute(WebConstants.VERIFYRESULT_PDF_PROTOCOL_ID);
        httpSession.removeAttribute(WebConstants.CANDIDATE_ID);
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
    	// Delegates with a null forward, so the forward attribute is still written, as null.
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
        request.setAttribute(WebConstants.STATUS_TITLE_ID, title);
        request.setAttribute(WebConstants.STATUS_INFOTEXT_ID, infotext);
        request.setAttribute(WebConstants.STATUS_SUBTITLE_ID, subtitle);
        request.setAttribute(WebConstants.STATUS_CONTENT_ID, content);
        // forward and webLink are always written even when null. Setting a null value removes the
        // attribute, so a value left from an earlier call on this request does not leak through.
        request.setAttribute(WebConstants.STATUS_FORWARD_ID, forward);
        request.setAttribute(WebConstants.STATUS_WEBLINK_ID,webLink);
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
    	// Passes a null webLink on to the full overload.
    	WebAppUtil.prepareStatusData(request, title, infotext, subtitle, content, forward, null);
    }
    
    /**
     * Copies the window offsets from request parameters into request attributes under the same
     * keys, so the page can read them either way.
     */
    public static void handOverWindowPosition(final HttpServletRequest request)
    {
        String xOffset = request.getParameter(WebConstants.XOFFSET_ID);
        String yOffset = request.getParameter(WebConstants.YOFFSET_ID);

        // Only a missing parameter falls back to "0"; an empty string is not null and is passed on
        // unchanged.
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
        
        // Offsets stay strings and are neither parsed nor checked for range.
        request.setAttribute(WebConstants.XOFFSET_ID,xOffset);
        request.setAttribute(WebConstants.YOFFSET_ID, yOffset);
    }
    
    
    /**
     * Prevents instantiation; all members are static.
     */
    private WebAppUtil() {
    }
}
