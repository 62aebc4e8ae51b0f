/*
 * Stand-in for IAIK's at.iaik.commons.webapp.DefaultServletContextListener: hands the
 * container's start and stop to init() and done() of the application.
 */
package at.iaik.commons.webapp;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public abstract class DefaultServletContextListener implements ServletContextListener {

  private final Logger log = Logger.getLogger(getClass());

  public abstract String getApplicationName();

  public abstract void init(ServletContextEvent sce);

  public abstract void done(ServletContextEvent sce);

  public void contextInitialized(ServletContextEvent sce) {
    log.info("Starting " + getApplicationName() + "...");
    init(sce);
  }

  public void contextDestroyed(ServletContextEvent sce) {
    log.info("Stopping " + getApplicationName() + "...");
    done(sce);
  }
}
