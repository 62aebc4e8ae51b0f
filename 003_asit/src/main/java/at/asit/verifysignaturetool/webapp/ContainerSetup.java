/*
 * Runs at container start: it sets a Xerces parser configuration system property, then initializes
 * the application configuration, the format detection client factory and IXSIL, in that order. The
 * configuration and format detection locations come from web.xml context parameters. Each failure
 * only prints its stack trace, so startup goes on.
 */
package at.asit.verifysignaturetool.webapp;

import at.asit.formatdetection.client.FormatDetectionClientFactory;
import at.asit.formatdetection.client.FormatDetectionConfigurationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.config.JConfigMapper;
import at.iaik.commons.jconfig.JConfigDefaultConfigurationException;
import at.iaik.commons.webapp.DefaultServletContextListener;

import iaik.ixsil.exceptions.InitException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;

import javax.servlet.ServletContextEvent;

/**
 * Initializes the application configuration, the format detection client and IXSIL on container start.
 */
public class ContainerSetup extends DefaultServletContextListener
{
  public void init(ServletContextEvent sce)
  {
    // Set before the steps below that can parse XML, so Xerces parsers created afterwards pick up
    // the grammar-caching configuration.
    System.setProperty(
      "org.apache.xerces.xni.parser.XMLParserConfiguration",
      "org.apache.xerces.parsers.XMLGrammarCachingConfiguration");

    try
    {
      String webXMLApplicationConfigURI = sce.getServletContext().getInitParameter(Configuration.WEB_XML_INIT_PARAMETER);
      Configuration.init(webXMLApplicationConfigURI);
      
      String webXMLFormatDetectionConfigURI = sce.getServletContext().getInitParameter(FormatDetectionClientFactory.WEB_XML_INIT_PARAMETER);
      FormatDetectionClientFactory.initFormatDetectionClientFactory(webXMLFormatDetectionConfigURI);
     
      // The file URI path is the IXSIL "resource.path" value plus "/init.properties"; for example,
      // "/opt/res" gives "/opt/res/init.properties".
      IXSILInit.init(new URI("file", null, 
    		  JConfigMapper.getIxsilConfiguration("resource.path") 
    		  + "/init.properties", null, null));
    }
    catch (JConfigDefaultConfigurationException e)
    {
      e.printStackTrace();
      // This assert fails only when the JVM runs with assertions enabled.
      assert false : "Application cannot be configured due to configuration errors.";
    }
    catch (FormatDetectionConfigurationException e) {
        e.printStackTrace();
        assert false : "Application cannot be configured due to configuration errors.";
      }
    catch (InitException e) {
    	// An IXSIL failure is only printed, with no assert.
    	e.printStackTrace();
    	
    }
  }

  public String getApplicationName()
  {
    return Configuration.APPLICATION_NAME;
  }

  public void done(ServletContextEvent sce)
  {
  }
}
