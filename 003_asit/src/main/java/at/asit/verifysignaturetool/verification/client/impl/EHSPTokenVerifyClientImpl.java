/*
 * Works out when a signed XML token was signed, on top of the inherited XML verification.
 * getSigningTime first asks for the ETSI signing time on the signature node. If there is none, it
 * reads the token's Issued Date and optional Issued Time elements by XPath and merges them into
 * one Date. It returns null when neither source yields a date. verify passes straight through to
 * the superclass.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.parser.ISO8601DateTimeParser;
import at.iaik.commons.parser.ISO8601DateTimeParser.Type;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.XMLUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EHSPTokenVerifyClientImpl extends XMLVerifyClientImpl {
  /**
   * Bound to the prefix "ehsp" so the XPath expressions below resolve against the token's
   * elements.
   */
  private static final String EHSP_NS_URI = "http://www.ehvd.at/namespace/ehsp-token/20060316#";
  private Logger log = Logger.getLogger(this.getClass());

  @Override
  public Date getSigningTime(Document doc, Node signatureNode) {
    Date signingTime = XMLUtil.getETSISigningTimeFromSignaturNode(
      signatureNode, true);

    // fallback: use Issued element

    if (signingTime == null) {
      NamespaceContextImpl ns = new NamespaceContextImpl("ehsp",
        EHSP_NS_URI);

      NodeList nodes = XMLUtil.evaluateXPathExpression(doc, ns,
        "/ehsp:eHSP-Token/ehsp:Issued/ehsp:Date/text()");

      // Only the first matching node is used, and only if it is a text node; otherwise the
      // fallback yields nothing.
      if (nodes.getLength() > 0) {
        Node node = nodes.item(0);
        if (node.getNodeType() == Node.TEXT_NODE) {
          Date date = null;
          Date time = null;

          String issuedDate = node.getTextContent();
          try {
            // Accepts a full date, a year-month or a bare year.
            date = ISO8601DateTimeParser.parse(issuedDate, true,
              new Type[] { Type.date, Type.gYearMonth, Type.gYear });

            nodes = XMLUtil.evaluateXPathExpression(doc, ns,
              "/ehsp:eHSP-Token/ehsp:Issued/ehsp:Time/text()");

            // The Time element is optional, so time can stay null when it reaches mergeDateTime.
            if (nodes.getLength() > 0) {
              node = nodes.item(0);
              if (node.getNodeType() == Node.TEXT_NODE) {
                String issuedTime = node.getTextContent();
                time = ISO8601DateTimeParser.parseTime(issuedTime, true);
              }
            }
          } catch (ParseException e) {
            log.error(e);
          }
          if (date != null) {
            signingTime = DateTimeUtil.mergeDateTime(date, time);
          }
        }
      }

      if (signingTime != null) {
        log.debug("Signing time found via Issued tag: "
          + DateTimeUtil.formatUTCDateTimeString(signingTime));
      }
    } else {
      log.debug("etsi:SigningTime found: "
        + DateTimeUtil.formatUTCDateTimeString(signingTime));
    }

    if (signingTime == null) {
      log.debug("Unable to get signing time.");
    }
    
    return signingTime;
  }

  @Override
  public VerificationRecord verify(Object candidate,
    Map<String, Object> userData) throws VerificationException {
    // Adds no token-specific checks; the result is exactly the superclass's.
    VerificationRecord ret = super.verify(candidate, userData);
    return ret;
  }

}
