/*
 * Stand-in for IAIK commons' MOA-SP PDF client at.iaik.commons.moa.sp.multipart.pdf.VerifyPDFSignatureClient:
 * sends a VerifyPDFSignatureRequest (MOA namespace 20020822, as the MOA-SP stand-in answers it) with the PDF as
 * SOAP over HTTP (MOASPClient) and reads the moa:SignatureResult of each signature field. Signature check codes:
 * 0 OK, 1 the signature value or the digest of the byte ranges is wrong, 2 not checked (see the extended
 * certificate check); with extended validation the PAdES form check.
 */
package at.iaik.commons.moa.sp.multipart.pdf;

import at.iaik.commons.moa.sp.multipart.MOASPClient;
import at.iaik.commons.moa.sp.multipart.cms.CAdESFormCheckResult;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient;
import at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClientException;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.w3c.dom.Element;

import static stubs.moa.MoaSP.MOA;
import static stubs.moa.SoapServer.add;
import static stubs.moa.SoapServer.children;
import static stubs.moa.SoapServer.firstChild;
import static stubs.moa.SoapServer.text;

public class VerifyPDFSignatureClient extends MOASPClient {

  private String[] signator = { "all" };
  private byte[] pdfSignature;

  /** The signatures to verify: "all" or their numbers. */
  public void setSignator(String[] signator) {
    this.signator = signator;
  }

  public void setPdfSignature(byte[] pdfSignature) {
    this.pdfSignature = pdfSignature;
  }

  public VerifyPDFSignatureResponse sendVerifyPDFSignatureRequest() throws VerifyCMSSignatureClientException {
    try {
      Element request = newRequest("moa:VerifyPDFSignatureRequest");
      request.setAttribute("Signatories", String.join(" ", signator));
      if (extendedValidation) {
        add(request, MOA, "moa:ExtendedValidation", "true");
      }
      add(request, MOA, "moa:PDFSignature", Base64.getEncoder().encodeToString(pdfSignature));
      final List<PDFSignatureResult> results = new ArrayList<PDFSignatureResult>();
      for (Element result : children(send(request, "VerifyPDFSignatureResponse"), "SignatureResult")) {
        results.add(new Result(result));
      }
      return () -> results;
    } catch (Exception e) {
      throw new VerifyCMSSignatureClientException("VerifyPDFSignatureRequest to " + endpointAddress + " failed: "
          + e.getMessage(), e);
    }
  }

  /** One moa:SignatureResult: the signer data and checks of a CMS response, and what concerns the PDF. */
  static class Result extends VerifyCMSSignatureClient.Response implements PDFSignatureResult {
    private final Element result;

    Result(Element result) throws Exception {
      super(result, null);
      this.result = result;
    }

    public PAdESFormCheckResult getPadesFormCheckResult() {
      CAdESFormCheckResult formCheck = getCAdESFormCheckResult();
      return formCheck == null ? null : formCheck::getHighestFulfilledProfile;
    }

    public String getSignatureByteRange() {
      return text(result, "ByteRange");
    }

    public boolean isSignatureCoversFullPDF() {
      return "true".equals(text(result, "CoversFullPDF"));
    }

    public String getSignatureAlgorithm() {
      return text(result, "SignatureAlgorithm");
    }

    public int getExtendedCertificateCheckMajorCode() {
      return code("Major");
    }

    public int getExtendedCertificateCheckMinorCode() {
      return code("Minor");
    }

    private int code(String name) {
      String code = text(firstChild(result, "ExtendedCertificateCheck"), name);
      return code == null ? 0 : Integer.parseInt(code);
    }
  }
}
