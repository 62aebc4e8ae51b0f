/*
 * Stand-in for IAIK's at.iaik.commons.securitylayer.v11.CreateCMSSignatureResponse: the
 * Security-Layer 1.1 response of a citizen card environment, holding the CMS signature it made.
 */
package at.iaik.commons.securitylayer.v11;

import java.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CreateCMSSignatureResponse {

  private static final String SL = "http://www.buergerkarte.at/namespaces/securitylayer/20020831#";

  private final byte[] cmsSignature;

  public CreateCMSSignatureResponse(Document document) {
    if (!SL.equals(document.getDocumentElement().getNamespaceURI())
        || !"CreateCMSSignatureResponse".equals(document.getDocumentElement().getLocalName())) {
      throw new IllegalArgumentException("Not a Security-Layer 1.1 CreateCMSSignatureResponse.");
    }
    NodeList signature = document.getElementsByTagNameNS(SL, "CMSSignature");
    if (signature.getLength() == 0) {
      throw new IllegalArgumentException("The CreateCMSSignatureResponse holds no CMSSignature.");
    }
    cmsSignature = Base64.getMimeDecoder().decode(signature.item(0).getTextContent().trim());
  }

  public byte[] getCmsSignature() {
    return cmsSignature;
  }
}
