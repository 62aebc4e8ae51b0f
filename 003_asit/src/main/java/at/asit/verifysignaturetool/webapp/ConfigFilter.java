package at.asit.verifysignaturetool.webapp;

import at.asit.verifysignaturetool.config.Configuration;
import at.iaik.commons.util.MiscUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

/**
 * A simple servlet filter which forwards to an error page if the configuration could not be initialized.
 */
public class ConfigFilter implements Filter
{
  private static final String ERROR_PAGE_PARAM = "errorPage";
  private String errorPage = null;
  private Logger log = Logger.getLogger(getClass());

  /**
   * The filter to check the actual state of the configuration and forward to an respective error page if necessary.
   *
   * @param request  the servlet request.
   * @param response the servlet response.
   * @param chain    the filter chain.
   * @throws IOException if there are I/O problems.
   * @throws ServletException if servlet does not work as expected.
   */
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException
  {
    if (errorPage != null && !Configuration.isConfigurationInited())
    {
      request.getRequestDispatcher(errorPage).forward(request, response);
    }
    else
    {
      // pass the request on if configuration was initialized successfully
      chain.doFilter(request, response);
    }
  }

  /**
   * Reads the error page from the filter's init parameters.
   *
   * @param filterConfig the FilterConfig.
   */
  public void init(FilterConfig filterConfig) throws ServletException
  {
    String errorPage = filterConfig.getInitParameter(ERROR_PAGE_PARAM);
    if (MiscUtil.isNotEmpty(errorPage))
    {
      this.errorPage = errorPage;
      log.debug("Configuration filter initialized. Upon invalid configuration user will be forwarded to \""
        + errorPage + "\".");
    }
    else
    {
      log.warn("Configuration filter disabled. Missing web.xml parameter \"" + ERROR_PAGE_PARAM + "\".");
    }
  }

  /**
   * Destroy method - do nothing.
   */
  public void destroy()
  {
  }
}
