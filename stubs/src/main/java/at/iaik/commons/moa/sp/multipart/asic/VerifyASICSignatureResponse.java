/*
 * Stand-in for IAIK commons' at.iaik.commons.moa.sp.multipart.asic.VerifyASICSignatureResponse: what MOA-SP
 * reports for the CMS and XML signatures of an ASiC container, each with the files it signs. The XML results are
 * the asit MOA client library's ASICXMLSignatureResultImpl, which is built above this module; it is therefore
 * made by name.
 */
package at.iaik.commons.moa.sp.multipart.asic;

import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import static stubs.moa.SoapServer.children;

public class VerifyASICSignatureResponse {

  private final List<ASICCMSSignatureResult> cmsResults = new ArrayList<ASICCMSSignatureResult>();
  private final List<Object> xmlResults = new ArrayList<Object>();

  VerifyASICSignatureResponse(Element response) throws Exception {
    for (Element result : children(response, null)) {
      List<String> signedFiles = new ArrayList<String>();
      for (Element file : children(result, "SignedFile")) {
        signedFiles.add(file.getTextContent().trim());
      }
      if ("CMSSignatureResult".equals(result.getLocalName())) {
        cmsResults.add(new CMSResult(result, signedFiles));
      } else {
        xmlResults.add(Class.forName("asit.moa.client.verify.ASICXMLSignatureResultImpl")
            .getConstructor(Element.class, List.class).newInstance(result, signedFiles));
      }
    }
  }

  public List<ASICCMSSignatureResult> getAsicCMSSignatureResult() {
    return cmsResults;
  }

  /** The results of the XML signatures (asit's ASICXMLSignatureResultImpl). */
  @SuppressWarnings("unchecked")
  public <R> List<R> getAsicXMLSignatureResult() {
    return (List<R>) xmlResults;
  }

  /** A moa:CMSSignatureResult: what a VerifyCMSSignatureResponse holds, with its signing time and signed files. */
  static class CMSResult extends VerifyCMSSignatureClient.Response implements ASICCMSSignatureResult {
    private final List<String> signedFiles;

    CMSResult(Element result, List<String> signedFiles) throws Exception {
      super(result, null);
      this.signedFiles = signedFiles;
    }

    public List<String> getSignedFiles() {
      return signedFiles;
    }
  }
}
