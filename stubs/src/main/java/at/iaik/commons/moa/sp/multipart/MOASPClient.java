/*
 * Base of the stand-ins of IAIK commons' MOA-SP clients (cms, asic, pdf): the trust profile, the MOA-SP endpoint,
 * whether MOA-SP checks the form of the signature (extended validation), and sending their requests as SOAP
 * over HTTP (PDF-AS's MOAConnector sends its MOA-SS request the same way).
 */
package at.iaik.commons.moa.sp.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static stubs.moa.MoaSP.MOA;
import static stubs.moa.SoapServer.add;
import static stubs.moa.SoapServer.post;

public abstract class MOASPClient {

  protected String trustProfileID;
  protected String endpointAddress;
  protected boolean extendedValidation;

  public void setTrustProfileID(String trustProfileID) {
    this.trustProfileID = trustProfileID;
  }

  public void setEndpointAddress(String endpointAddress) {
    this.endpointAddress = endpointAddress;
  }

  public void setExtendedValidation(boolean extendedValidation) {
    this.extendedValidation = extendedValidation;
  }

  private static DocumentBuilderFactory factory() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory;
  }

  /** An empty request element of the MOA namespace, in a document of its own. */
  public static Element newRequest(String qualifiedName) throws ParserConfigurationException {
    return factory().newDocumentBuilder().newDocument().createElementNS(MOA, qualifiedName);
  }

  /** Adds the TrustProfileID to the request, posts it to MOA-SP and returns the element localName of the answer. */
  protected Element send(Element request, String localName) throws Exception {
    add(request, MOA, "moa:TrustProfileID", trustProfileID);
    return send(endpointAddress, request, localName, "MOA-SP");
  }

  /**
   * Posts the request to the MOA server at url and returns the element localName of the answer; a fault, or an
   * answer without that element, throws an IOException with the faultstring or else the text of the answer.
   */
  public static Element send(String url, Element request, String localName, String server) throws Exception {
    HttpURLConnection connection = post(url, request);
    boolean fault = connection.getResponseCode() >= 400;
    Document answer;
    try (InputStream in = fault ? connection.getErrorStream() : connection.getInputStream()) {
      answer = factory().newDocumentBuilder().parse(in);
    }
    NodeList found = answer.getElementsByTagNameNS(MOA, localName);
    NodeList faultString = answer.getElementsByTagName("faultstring");
    if (fault || found.getLength() == 0) {
      throw new IOException(server + " answered (HTTP " + connection.getResponseCode() + "): "
          + (faultString.getLength() > 0 ? faultString.item(0) : answer.getDocumentElement()).getTextContent().trim());
    }
    return (Element) found.item(0);
  }
}
