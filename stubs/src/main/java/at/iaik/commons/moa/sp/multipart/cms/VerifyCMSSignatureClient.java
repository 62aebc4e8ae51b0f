/*
 * Stand-in for IAIK commons' MOA-SP CMS client at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureClient:
 * sends a VerifyCMSSignatureRequest (MOA namespace 20020822) as SOAP over HTTP to MOA-SP and reads the
 * VerifyCMSSignatureResponse of the first signatory. Signature check codes: 0 OK, 1 the signature value
 * is wrong, 2 the calculated digest differs from the signed one. Certificate check: 0 OK, 1 no chain to a
 * trusted certificate, 2 chain not valid.
 */
package at.iaik.commons.moa.sp.multipart.cms;

import at.iaik.commons.moa.sp.multipart.MOASPClient;
import at.iaik.commons.util.DateTimeUtil;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

import static stubs.moa.MoaSP.MOA;
import static stubs.moa.SoapServer.add;
import static stubs.moa.SoapServer.children;
import static stubs.moa.SoapServer.firstChild;
import static stubs.moa.SoapServer.text;

public class VerifyCMSSignatureClient extends MOASPClient {

  private Date dateOfVerification;
  private byte[] cmsSignature;
  private byte[] dataObject;
  private int[] signator = { 1 };

  public void setDateOfVerification(Date dateOfVerification) {
    this.dateOfVerification = dateOfVerification;
  }

  public void setCMSSignature(byte[] cmsSignature) {
    this.cmsSignature = cmsSignature;
  }

  /** The signed content of a detached signature. */
  public void setDataObject(byte[] dataObject) {
    this.dataObject = dataObject;
  }

  /** The signatories to verify, counted from 1. */
  public void setSignator(int[] signator) {
    this.signator = signator;
  }

  public VerifyCMSSignatureResponse sendVerifyCMSSignatureRequest() throws VerifyCMSSignatureClientException {
    try {
      Element request = newRequest("moa:VerifyCMSSignatureRequest");
      StringBuilder signatories = new StringBuilder();
      for (int s : signator) {
        signatories.append(signatories.length() == 0 ? "" : " ").append(s);
      }
      request.setAttribute("Signatories", signatories.toString());
      if (dateOfVerification != null) {
        add(request, MOA, "moa:DateTime", DateTimeUtil.formatXMLDateTimeString(dateOfVerification));
      }
      if (extendedValidation) {
        add(request, MOA, "moa:ExtendedValidation", "true");
      }
      add(request, MOA, "moa:CMSSignature", Base64.getEncoder().encodeToString(cmsSignature));
      if (dataObject != null) {
        add(add(add(request, MOA, "moa:DataObject", null), MOA, "moa:Content", null), MOA, "moa:Base64Content",
            Base64.getEncoder().encodeToString(dataObject));
      }

      return new Response(send(request, "VerifyCMSSignatureResponse"), dateOfVerification);
    } catch (Exception e) {
      throw new VerifyCMSSignatureClientException("VerifyCMSSignatureRequest to " + endpointAddress + " failed: "
          + e.getMessage(), e);
    }
  }

  private static List<String> texts(Element e, String listName, String localName) {
    Element list = firstChild(e, listName);
    if (list == null) {
      return null;
    }
    List<String> texts = new ArrayList<String>();
    for (Element c : children(list, localName)) {
      texts.add(c.getTextContent().trim());
    }
    return texts;
  }

  /**
   * The result of the first signatory of a VerifyCMSSignatureResponse (or of an element holding the same, with the
   * moa:SigningTime of an ASiC or PDF signature).
   */
  public static class Response implements VerifyCMSSignatureResponse {
    private final Element x509Data;
    private final Element tsl;
    private final X509Certificate certificate;
    private final int signatureCheckCode;
    private final int certificateCheckCode;
    private final Date dateOfVerification;
    private final Date signatureDate;
    private final String highestFulfilledProfile;

    protected Response(Element response, Date dateOfVerification) throws Exception {
      x509Data = firstChild(firstChild(response, "SignerInfo"), "X509Data");
      tsl = firstChild(x509Data, "TSLInformation");
      certificate = new X509Certificate(Base64.getMimeDecoder().decode(text(x509Data, "X509Certificate")));
      signatureCheckCode = Integer.parseInt(text(firstChild(response, "SignatureCheck"), "Code"));
      certificateCheckCode = Integer.parseInt(text(firstChild(response, "CertificateCheck"), "Code"));
      this.dateOfVerification = dateOfVerification;
      String signingTime = text(response, "SigningTime");
      signatureDate = signingTime == null ? null : DateTimeUtil.parseXMLDateTimeString(signingTime);
      String profile = null; // the form check results name the profiles from the lowest up
      for (Element result : children(response, "FormCheckResult")) {
        if ("0".equals(text(result, "Code"))) {
          profile = text(result, "Name");
        }
      }
      highestFulfilledProfile = profile;
    }

    public X509Certificate getSubjectCertificate() {
      return certificate;
    }

    public Name getSubjectName() {
      return new Name(certificate.getSubjectX500Principal().getEncoded());
    }

    public BigInteger getSubjectSerialNumber() {
      return certificate.getSerialNumber();
    }

    public Name getIssuerName() {
      return new Name(certificate.getIssuerX500Principal().getEncoded());
    }

    public String getIssuerCountryCode() {
      return text(x509Data, "IssuerCountryCode");
    }

    public int getSignatureCheckCode() {
      return signatureCheckCode;
    }

    public int getCertificateCheckCode() {
      return certificateCheckCode;
    }

    public Date getDateOfVerification() {
      return dateOfVerification;
    }

    /** The moa:SigningTime, null if there is none. */
    public Date getSignatureDate() {
      return signatureDate;
    }

    public boolean isQualifiedCertificate() {
      return firstChild(x509Data, "QualifiedCertificate") != null;
    }

    public boolean isPublicAuthority() {
      return firstChild(x509Data, "PublicAuthority") != null;
    }

    public String getPublicAuthorityCode() {
      return text(firstChild(x509Data, "PublicAuthority"), "Code");
    }

    public String getSecureSignatureCreationDevice() {
      Element sscd = firstChild(x509Data, "SecureSignatureCreationDevice");
      return sscd == null ? null : sscd.getAttribute("Source");
    }

    public String getTslIssuerCountryCode() {
      return text(tsl, "TSLIssuerCountryCode");
    }

    public String getServiceTypeStatus() {
      return text(tsl, "ServiceTypeStatus");
    }

    public String getServiceTypeIdentifier() {
      return text(tsl, "ServiceTypeIdentifier");
    }

    public String getQualifiedSource() {
      Element qualified = firstChild(x509Data, "QualifiedCertificate");
      return qualified == null ? null : qualified.getAttribute("Source");
    }

    public List<String> getQualifiers() {
      return texts(tsl, "Qualifiers", "Qualifier");
    }

    public List<String> getAdditionalServiceInformation() {
      return texts(tsl, "AdditionalServiceInformations", "AdditionalServiceInformation");
    }

    public CAdESFormCheckResult getCAdESFormCheckResult() {
      return highestFulfilledProfile == null ? null : new CAdESFormCheckResult() {
        public String getHighestFulfilledProfile() {
          return highestFulfilledProfile;
        }
      };
    }
  }
}
