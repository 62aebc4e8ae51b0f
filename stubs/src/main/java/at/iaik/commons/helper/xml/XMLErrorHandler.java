/*
 * Stand-in for IAIK's at.iaik.commons.helper.xml.XMLErrorHandler: a SAX error handler
 * that fails on problems at or above the given level (the caller reports them through the
 * exception) and logs the others.
 */
package at.iaik.commons.helper.xml;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLErrorHandler implements ErrorHandler {

  private static final Logger log = Logger.getLogger(XMLErrorHandler.class);

  private final Level failLevel;

  public XMLErrorHandler(Level failLevel) {
    this.failLevel = failLevel;
  }

  private void handle(Level level, SAXParseException e) throws SAXException {
    String message = "line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage();
    if (level.isGreaterOrEqual(failLevel)) {
      log.debug(message);
      throw e;
    }
    log.log(level, message);
  }

  public void warning(SAXParseException e) throws SAXException {
    handle(Level.WARN, e);
  }

  public void error(SAXParseException e) throws SAXException {
    handle(Level.ERROR, e);
  }

  public void fatalError(SAXParseException e) throws SAXException {
    handle(Level.FATAL, e);
  }
}
