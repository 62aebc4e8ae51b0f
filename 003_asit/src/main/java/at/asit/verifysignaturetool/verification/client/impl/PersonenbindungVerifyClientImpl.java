/*
 * Takes the signing time of an XML document from its root element's IssueInstant attribute and
 * ignores the signature node. Verification itself is inherited unchanged.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;

import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PersonenbindungVerifyClientImpl extends XMLVerifyClientImpl {
  private final Logger log = Logger.getLogger(getClass());

  @Override
  public Date getSigningTime(Document doc, Node signatureNode) {
    Element rootElement = doc.getDocumentElement();
    
    Date result = null;
    
    // the signing time is taken from the root element's IssueInstant attribute
    
    try {
      String dateValue = rootElement.getAttribute("IssueInstant");
      // Under DOM, getAttribute returns an empty string for a missing attribute, so an absent
      // IssueInstant leaves the result null.
      if (MiscUtil.isNotEmpty(dateValue)) {
        log.debug("IssueInstant found: \"" + dateValue + "\".");
        result = DateTimeUtil.parseXMLDateTimeString(dateValue);
      }
    } catch (ParseException e) {
      log.debug(e.getMessage());
    }

    return result;
  }
}
