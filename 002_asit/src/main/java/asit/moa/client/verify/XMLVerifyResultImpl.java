/*
 * Turns a DOM element holding a signature-verification response into a read-only result object.
 * The constructor does all the work. It takes namespace prefixes from the element and from its
 * first XML-DSig X509Data element, builds XPath expressions from them, and fills the fields with
 * signer certificate data, trust-list details, check codes, failed reference numbers, form-check
 * results and hash input data. The getters then return those fields. When an element is absent its
 * field keeps its default of null, false or -1, and any failure while reading is rethrown as a
 * ClientException.
 */
package asit.moa.client.verify;

import asit.moa.client.exception.ClientException;
import asit.moa.client.util.XAdESFormCheckResult;

import iaik.asn1.structures.Name;
import iaik.ixsil.util.Utils;
import iaik.utils.RFC2253NameParser;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Package-private implementation of VerifyResult whose state is set only by the constructor; no
 * setters are shown.
 */
class XMLVerifyResultImpl implements VerifyResult {

  protected static Log log_ = LogFactory.getLog(XMLVerifyResultImpl.class
      .getName());

  protected Name subjectName_ = null; // RESULT.SignerInfo.SubjectDN
  /**
   * Parsed from X509IssuerName inside X509IssuerSerial; stays null when either element is missing.
   */
  protected Name issuerName_ = null;
  /**
   * Decimal X509SerialNumber of the issuer-serial pair; both getSubjectSerial and getIssuerSerial
   * return it.
   */
  protected BigInteger serial_ = null;

  /**
   * Built from the base64 text of X509Certificate; null when that element is absent.
   */
  protected X509Certificate cert_ = null;

  /**
   * Becomes true as soon as a PublicAuthority element exists, even if it carries no Code.
   */
  protected boolean isAuthority_ = false;
  protected boolean isQualified_ = false;
  /**
   * Filled from the QualifiedCertificate element, whose DOM node value is null, and then replaced
   * by its Source attribute when one exists.
   */
  protected String qualifiedSource_ = null;
  protected String authorityCode_ = null;

  /**
   * The four check codes stay at -1 when their Code element is missing; otherwise they hold the
   * parsed integer.
   */
  protected int sigCheckCode_ = -1;
  protected int manifestCheckCode_ = -1;
  protected int xmldsigManifestCheckCode_ = -1;
  protected int certCheckCode_ = -1;

  /**
   * After a successful construction these arrays are never null; they have one slot per
   * FailedReference text and are empty when there is none.
   */
  protected int failedSignatureCheckReferences_[] = null;
  protected int failedManifestCheckReferences_[] = null;

  protected Element verifyXMLSignatureResponse_ = null;

  protected Date dateOfVerification_ = null;
  /**
   * One entry per HashInputData element, in document order.
   */
  protected HashInputData[] hashInputDataElements = null;

  protected String secureSignatureCreationDevice = null;
  protected String issuerCountryCode = null;

  /**
   * Created whenever parsing reaches the FormCheckResult step, even if no such element matches.
   */
  protected XAdESFormCheckResult formCheckResult = null;
  protected String tslIssuerCountryCode = null;

  /**
   * These four fields are read only when a TSLInformation element exists under X509Data.
   */
  protected String serviceTypeStatus = null;
  protected String serviceTypeIdentifier = null;
  protected List<String> qualifiers = null;
  protected List<String> additionalServiceInformation = null;

  /**
   * Reads everything eagerly, so every getter later costs nothing and the XPath work happens once
   * per response.
   */
  public XMLVerifyResultImpl(Element element) throws ClientException {

    // Thrown before the try block, so a null element raises a NullPointerException rather than a
    // ClientException.
    if (element == null)
      throw new NullPointerException("Element must not be null.");

    hashInputDataElements = null;

    verifyXMLSignatureResponse_ = element;

    // Namespaces

    String moa = element.getPrefix();
    // A missing prefix is set to "" so the literal text "null" never ends up inside the XPath
    // expressions built below.
    if (moa == null)
      moa = "";

    // Xalan's XPathAPI resolves prefixes against the context node, so the queries must use the
    // prefix the document really uses. It is taken from the first X509Data found anywhere under
    // the element and is assumed to hold for every dsig element.
    NodeList nodeList = element.getElementsByTagNameNS(
        "http://www.w3.org/2000/09/xmldsig#", "X509Data");

    String dsig = "";
    if (nodeList != null && nodeList.getLength() > 0) {
      dsig = nodeList.item(0).getPrefix();
    }
    if (dsig == null)
      dsig = "";

    // ** SignerInfo

    String rootSelect = "self::" + moa + ":VerifyXMLSignatureResponse/";
    String x509DataSelect = rootSelect + moa + ":SignerInfo/" + dsig
        + ":X509Data";

    // XPath, DN parsing, certificate decoding and number parsing can all fail; every such
    // exception ends in the single catch below.
    try {

      // ** X509Data

      Node x509DataNode = XPathAPI.selectSingleNode(element, x509DataSelect);

      // Without X509Data, all signer, certificate, authority and trust-list fields keep their
      // defaults.
      if (x509DataNode != null) {

        // *** X509SubjectName

        Node subjectName = XPathAPI.selectSingleNode(x509DataNode, dsig
            + ":X509SubjectName/text()");
        if (subjectName != null) {

          log_.debug("Found X509 Subject DN: " + subjectName.getNodeValue());

          // The subject DN text is parsed in RFC 2253 string form into a structured Name.
          RFC2253NameParser parser = new RFC2253NameParser(subjectName
              .getNodeValue());
          this.subjectName_ = parser.parse();
        }

        // *** X509IssuerSerial

        Node x509IssuerSerialNode = XPathAPI.selectSingleNode(x509DataNode,
            dsig + ":X509IssuerSerial");

        if (x509IssuerSerialNode != null) {

          // **** X509IssuerName

          Node issuerName = XPathAPI.selectSingleNode(x509IssuerSerialNode,
              dsig + ":X509IssuerName/text()");

          if (issuerName != null) {

            log_.debug("Found X509 Issuer DN: " + issuerName.getNodeValue());

            RFC2253NameParser parser = new RFC2253NameParser(issuerName
                .getNodeValue());
            this.issuerName_ = parser.parse();
          }

          // **** X509SerialNumber

          Node serial = XPathAPI.selectSingleNode(x509IssuerSerialNode, dsig
              + ":X509SerialNumber/text()");

          if (serial != null) {

            log_.debug("Found X509 Serial: " + serial.getNodeValue());
            // BigInteger parses base-ten digits; a value like "0x1A" throws NumberFormatException,
            // which becomes a ClientException.
            this.serial_ = new BigInteger(serial.getNodeValue());

          }

        }

        // *** X509Certificate

        Node cert = XPathAPI.selectSingleNode(x509DataNode, dsig
            + ":X509Certificate/text()");

        if (cert != null) {

          log_.debug("Found X509 Certficate:");
          // The text bytes are base64-decoded and the result is parsed as an X.509 certificate;
          // bad data fails the whole constructor.
          this.cert_ = new X509Certificate(Utils.base64Decode(cert
              .getNodeValue().getBytes()));

        }

        // *** PublicAuthority

        Node publicAuthority = XPathAPI.selectSingleNode(x509DataNode, "./"
            + moa + ":PublicAuthority");
        if (publicAuthority != null) {

          log_.debug("Found Public Authority");
          this.isAuthority_ = true;

          // **** Code

          Node authorityCode = XPathAPI.selectSingleNode(publicAuthority, "./"
              + moa + ":Code/text()");

          if (authorityCode != null) {

            log_.debug("Found authority code: " + authorityCode.getNodeValue());
            this.authorityCode_ = authorityCode.getNodeValue();

          }

        }

        // *** QualifiedCertificate

        Node qualifiedCertificate = XPathAPI.selectSingleNode(x509DataNode, "./"
            + moa + ":QualifiedCertificate");
        if (qualifiedCertificate != null) {

          log_.debug("Found Qualified Certificate");
          this.isQualified_ = true;
          // Element nodes return null from getNodeValue, so this step sets null; a real value
          // arrives only from the Source attribute step below.
          this.qualifiedSource_= qualifiedCertificate.getNodeValue();

        }
        // *** QualifiedCertificate/@Source
        Node qualifiedCertificateSource = XPathAPI.selectSingleNode(x509DataNode, "./"
                + moa + ":QualifiedCertificate/@Source");
            if (qualifiedCertificateSource != null) {

              log_.debug("Found Qualified Certificate source");
              this.qualifiedSource_= qualifiedCertificateSource.getNodeValue();

            }

        // *** SecureSignatureCreationDevice/@Source

        Node secureSignatureCreationDevice = XPathAPI.selectSingleNode(x509DataNode, "./"
            + moa + ":SecureSignatureCreationDevice/@Source");
        // Only the Source attribute is kept, not the element's text.
        if (secureSignatureCreationDevice != null) {
          log_.debug("Found SecureSignatureCreationDevice: " + secureSignatureCreationDevice.getNodeValue());
          this.secureSignatureCreationDevice = secureSignatureCreationDevice.getNodeValue();
        }

        // *** IssuerCountryCode
        
        Node issuerCountryCode = XPathAPI.selectSingleNode(x509DataNode, "./"
            + moa + ":IssuerCountryCode/text()");
        if (issuerCountryCode != null) {
          log_.debug("Found IssuerCountryCode: " + issuerCountryCode.getNodeValue());
          this.issuerCountryCode = issuerCountryCode.getNodeValue();
        }
       
        // ** TSLInformation
        Node tslInformation = XPathAPI.selectSingleNode(x509DataNode, "./"
                + moa + ":TSLInformation");
        // The child paths below still start from X509Data and repeat the TSLInformation step,
        // instead of using this node as context.
        if (tslInformation != null) {
          
        //TSLIssuerCountryCode
        Node tslIssuerCountryCode = XPathAPI.selectSingleNode(x509DataNode, "./"
                + moa + ":TSLInformation/"+ moa +":TSLIssuerCountryCode/text()");
        if (tslIssuerCountryCode != null) {
          log_.debug("Found TSLIssuerCountryCode: " + tslIssuerCountryCode.getNodeValue());
          this.tslIssuerCountryCode = tslIssuerCountryCode.getNodeValue();
        }
        
        // ServiceTypeStatus
        Node serviceTypeStatusNode = XPathAPI.selectSingleNode(x509DataNode, "./"
                + moa + ":TSLInformation/"+ moa +":ServiceTypeStatus/text()");
        if (serviceTypeStatusNode != null) {
          log_.debug("Found ServiceTypeStatus: " + serviceTypeStatusNode.getNodeValue());
          this.serviceTypeStatus = serviceTypeStatusNode.getNodeValue();
        }
        
        // ServicetypeIdentifier
        Node serviceTypeIdentifierNode = XPathAPI.selectSingleNode(x509DataNode, "./"
                + moa + ":TSLInformation/"+ moa +":ServiceTypeIdentifier/text()");
        if (serviceTypeIdentifierNode != null) {
          log_.debug("Found ServiceTypeIdentifier: " + serviceTypeIdentifierNode.getNodeValue());
          this.serviceTypeIdentifier = serviceTypeIdentifierNode.getNodeValue();
        }
        
        // Qualifiers
        Node qualifiersNode = XPathAPI.selectSingleNode(x509DataNode, "./"
                + moa + ":TSLInformation/"+ moa +":Qualifiers/node()");
        if (qualifiersNode != null) {
          NodeList qualifierNodes = XPathAPI.selectNodeList(x509DataNode, "./"
                  + moa + ":TSLInformation/"+ moa +":Qualifiers/"+moa+":Qualifier/text()");
          if (qualifierNodes != null) {
            qualifiers = new ArrayList<String>();
            for (int j = 0; j < qualifierNodes.getLength(); j++) {
              Node qualifierNode = qualifierNodes.item(j);
              qualifiers.add(qualifierNode.getNodeValue());
              // Logs the whole list built so far on each pass, so n qualifiers produce n growing
              // debug lines.
              log_.debug("Found qualifiers: " + qualifiers);
            }
          }
        }
        
        // AdditionalServiceInformation
        Node additionalServiceInformationNode = XPathAPI.selectSingleNode(x509DataNode, "./"
                + moa + ":TSLInformation/"+ moa +":AdditionalServiceInformations/node()");
        if (additionalServiceInformationNode != null) {
          NodeList serviceInformationNodes = XPathAPI.selectNodeList(x509DataNode, "./"
                  + moa + ":TSLInformation/"+ moa +":AdditionalServiceInformations/"+moa+":AdditionalServiceInformation/text()");
          if (serviceInformationNodes != null) {
            additionalServiceInformation = new ArrayList<String>();
            for (int j = 0; j < serviceInformationNodes.getLength(); j++) {
              Node serviceInformationNode = serviceInformationNodes.item(j);
              additionalServiceInformation.add(serviceInformationNode.getNodeValue());
              log_.debug("Found additionalServiceInformation: " + additionalServiceInformation);
            }
          }
        }
        
        }
      }

      // <SignatureCheck>

      Node sigCheckNode = XPathAPI.selectSingleNode(element, rootSelect + moa
          + ":SignatureCheck/" + moa + ":Code/text()");

      if (sigCheckNode != null) {

        log_.debug("Found Signature Check code: " + sigCheckNode.getNodeValue());
        this.sigCheckCode_ = Integer.parseInt(sigCheckNode.getNodeValue());

      }

      // Xalan returns an empty list rather than null when nothing matches, so getLength is called
      // without a null check.
      NodeList failedSigRefs = XPathAPI.selectNodeList(element, rootSelect
          + moa + ":SignatureCheck/" + moa + ":Info/" + moa
          + ":FailedReference/text()");

      log_.debug("Found " + failedSigRefs.getLength()
          + " failed signature references");
      // For example, FailedReference texts "1" and "3" give {1, 3}; a non-numeric text aborts with
      // a ClientException.
      this.failedSignatureCheckReferences_ = new int[failedSigRefs.getLength()];

      for (int i = 0; i < failedSigRefs.getLength(); i++) {

        this.failedSignatureCheckReferences_[i] = Integer
            .parseInt(failedSigRefs.item(i).getNodeValue());

      }

      // <SignatureManifestCheck>

      Node manifestCheckNode = XPathAPI.selectSingleNode(element, rootSelect
          + moa + ":SignatureManifestCheck/" + moa + ":Code/text()");

      if (manifestCheckNode != null) {

        log_.debug("Found Manifest Check code: "
            + manifestCheckNode.getNodeValue());
        manifestCheckCode_ = Integer.parseInt(manifestCheckNode.getNodeValue());

      }

      // Same as the signature references, but read from SignatureManifestCheck/Info.
      NodeList failedManifestRefs = XPathAPI.selectNodeList(element, rootSelect
          + moa + ":SignatureManifestCheck/" + moa + ":Info/" + moa
          + ":FailedReference/text()");

      log_.debug("Found " + failedManifestRefs.getLength()
          + " failed manifest references");
      this.failedManifestCheckReferences_ = new int[failedManifestRefs
          .getLength()];

      for (int i = 0; i < failedManifestRefs.getLength(); i++) {

        failedManifestCheckReferences_[i] = Integer
            .parseInt(failedManifestRefs.item(i).getNodeValue());

      }

      // <XMLDSIGManifestCheck>

      Node xmldsigManifestCheckNode = XPathAPI.selectSingleNode(element,
          rootSelect + moa + ":XMLDSIGManifestCheck/" + moa + ":Code/text()");

      if (xmldsigManifestCheckNode != null) {

        log_.debug("Found XMLDSIG Manifest Check code: "
            + xmldsigManifestCheckNode.getNodeValue());
        xmldsigManifestCheckCode_ = Integer.parseInt(xmldsigManifestCheckNode
            .getNodeValue());

      }

      // <FormcheckResult> (XAdES only)
      
      NodeList formCheckResultNodes = XPathAPI.selectNodeList(element, rootSelect
          + moa + ":FormCheckResult");
      // Each FormCheckResult contributes one Name/Code pair through setResult. getTextContent
      // takes the full text of each element, and a pair missing either part is skipped without
      // error.
      if (formCheckResultNodes != null) {
        formCheckResult = new XAdESFormCheckResult();
        for (int i = 0; i < formCheckResultNodes.getLength(); i++) {
          Node name = XPathAPI.selectSingleNode(formCheckResultNodes.item(i), "./"
              + moa + ":Name");
          Node code = XPathAPI.selectSingleNode(formCheckResultNodes.item(i), "./"
              + moa + ":Code");

          if (code != null && name != null) {
            formCheckResult.setResult(name.getTextContent(), code.getTextContent());
          }
        }
      }

      // <CertificateCheck>

      Node certCheckNode = XPathAPI.selectSingleNode(element, rootSelect + moa
          + ":CertificateCheck/" + moa + ":Code/text()");

      if (certCheckNode != null) {

        log_.debug("Found Certificate Check code: "
            + certCheckNode.getNodeValue());
        certCheckCode_ = Integer.parseInt(certCheckNode.getNodeValue());

      }

      // <HashInputData>
      NodeList hashInputDataNodes = XPathAPI.selectNodeList(element, rootSelect + moa
          + ":HashInputData");
      // Reset again so the field is never partly filled from an earlier assignment when this step
      // starts.
      hashInputDataElements = null;
      if (hashInputDataNodes != null) {
        log_.debug("Found HashInputData node(s).");
        // Sized to the matches, so a response with no HashInputData gives an empty array, not
        // null.
        hashInputDataElements = new HashInputData[hashInputDataNodes.getLength()];
        for (int i = 0; i < hashInputDataNodes.getLength(); i++) {
          HashInputData hashInputData = new HashInputData();
          Node hashInputDataNode = hashInputDataNodes.item(i);
          // Attributes are read only from element nodes. By DOM rules getAttribute returns "" for
          // a missing attribute, so PartOf becomes "" when it is absent.
          if (Node.ELEMENT_NODE == hashInputDataNode.getNodeType()) {
            Element hashInputDataElement = (Element) hashInputDataNode;
            // PartOf="..."
            hashInputData.setPartOf(hashInputDataElement.getAttribute("PartOf"));
            // ReferringSigReference="..."
            String referringSigReference = hashInputDataElement
                .getAttribute("ReferringSigReference");
            // An absent or empty ReferringSigReference leaves the value unset; a present one must
            // be a decimal integer or construction fails.
            if (null != referringSigReference && 0 < referringSigReference.length()) {
              hashInputData.setReferringSigReference(new Integer(referringSigReference));
            }
          }
          // Base64Content is optional; without it the entry carries no decoded content but still
          // takes its array slot.
          Node base64ContentNode = XPathAPI.selectSingleNode(hashInputDataNode, "./"
              + moa + ":Base64Content/text()");
          if (base64ContentNode != null) {
            String base64String = base64ContentNode.getNodeValue();
            byte[] decodedContent = Utils.base64Decode(base64String.getBytes());
            hashInputData.setDecodedContent(decodedContent);
          }
          hashInputDataElements[i] = hashInputData;
        }
      }

    } catch (Exception ex) {

      // The original exception is kept as the cause, so callers see one exception type for any
      // parsing failure.
      throw new ClientException(ex);

    }

  }

  @Override
  public Name getSubjectName() {

    return subjectName_;

  }

  @Override
  public Name getIssuerName() {

    return issuerName_;

  }

  @Override
  public BigInteger getIssuerSerial() {

    // Returns the same serial as getSubjectSerial: the X509SerialNumber from the issuer-serial
    // pair that identifies the signer certificate.
    return getSubjectSerial();

  }

  @Override
  public BigInteger getSubjectSerial() {

    return serial_;

  }

  @Override
  public X509Certificate getCertificate() {

    return cert_;

  }

  @Override
  public boolean isQualifiedCertificate() {

    return isQualified_;

  }

  @Override
  public boolean isPublicAuthority() {

    return isAuthority_;

  }
  
  public String getPublicAuthorithyCode() {
    return getPublicAuthorityCode();
  }

  @Override
  public String getPublicAuthorityCode() {

    return authorityCode_;

  }

  @Override
  public int getSignatureCheckCode() {

    return sigCheckCode_;

  }

  @Override
  public int[] getFailedReferences() {

    // Alias that returns the same array as getFailedSignatureReferences.
    return getFailedSignatureReferences();

  }

  @Override
  public int[] getFailedSignatureReferences() {

    return failedSignatureCheckReferences_;

  }

  @Override
  public int getCertificateCheckCode() {

    return certCheckCode_;

  }

  @Override
  public int[] getFailedManifestReferences() {

    return failedManifestCheckReferences_;

  }

  @Override
  public int getManifestCheckCode() {

    return manifestCheckCode_;

  }

  @Override
  public int getXmldsigManifestCheckCode() {

    return xmldsigManifestCheckCode_;

  }

  @Override
  public Element getVerifyXMLSignatureResponse() {

    return verifyXMLSignatureResponse_;

  }

  /**
   * Formats an int array for toString; {1, 3} gives "[1, 3]", an empty array gives "[]" and null
   * gives "null".
   */
  private static final String toString(int[] array) {

    if (array == null)
      return "null";

    if (array.length == 0)
      return "[]";

    StringBuffer buf = new StringBuffer();
    buf.append('[');
    buf.append(array[0]);
    // The first element is written before the loop, so each later one is preceded by ", " and the
    // result has no leading separator.
    for (int i = 1; i < array.length; i++) {
      buf.append(", ");
      buf.append(array[i]);
    }
    buf.append("]");
    return buf.toString();

  }

  /**
   * A one-line summary for logging. It leaves out the trust-list data, country codes, signature
   * creation device, form-check result and hash input data.
   */
  @Override
  public String toString() {

    StringBuffer buffer = new StringBuffer();

    buffer.append("subject name = \"").append(subjectName_).append("\"");

    buffer.append(", serial number = ").append(serial_);

    buffer.append(", issuer name = \"").append(issuerName_).append("\"");

    // Only whether a certificate exists is reported, not its contents.
    buffer.append(", X509Certificate = ").append(
        (cert_ != null ? "available" : "not available"));

    buffer.append(", authority = ").append(isAuthority_ ? "yes" : "no");

    // The authority code is appended only when one was parsed; the yes/no flag above is always
    // present.
    if (authorityCode_ != null) {

      buffer.append(", authority code = ").append(authorityCode_);

    }

    buffer.append(", qualified = ").append(isQualified_ ? "yes" : "no");

    buffer.append(", signature check code = ").append(sigCheckCode_);

    // After a successful construction this is never null, so the list always appears, possibly as
    // "[]".
    if (failedSignatureCheckReferences_ != null) {

      buffer.append(", failed signature check references = ").append(
          toString(failedSignatureCheckReferences_));

    }

    buffer.append(", xmldsigmanifest check code = ").append(
        xmldsigManifestCheckCode_);

    buffer.append(", manifest check code = ").append(manifestCheckCode_);

    if (failedManifestCheckReferences_ != null) {

      buffer.append(", failed manifest check references = ").append(
          toString(failedManifestCheckReferences_));

    }

    buffer.append(", certificate check code = ").append(certCheckCode_);

    return buffer.toString();

  }

  /*
   * (non-Javadoc)
   * 
   * @see asit.moa.client.verify.VerifyResult#getDateOfVerification()
   */
  @Override
  public Date getDateOfVerification() {

    // Returns the field as it stands; no step shown in this class assigns it.
    return dateOfVerification_;

  }

  /*
   * (non-Javadoc)
   * 
   * @see asit.moa.client.verify.VerifyResult#getHashInputData()
   */
  @Override
  public HashInputData[] getHashInputData() {

    // Returns the internal array itself, so a caller's changes to its entries are seen by later
    // callers.
    return hashInputDataElements;

  }

  @Override
  public String getSecureSignatureCreationDevice() {
    // Holds the Source attribute value, not the element text.
    return secureSignatureCreationDevice;
  }

  @Override
  public String getIssuerCountryCode() {
    return issuerCountryCode;
  }

  @Override
  public XAdESFormCheckResult getFormCheckResult() {
    return formCheckResult;
  }

  @Override
  public String getTSLIssuerCountryCode() {
    // Null unless TSLInformation held a TSLIssuerCountryCode text.
    return tslIssuerCountryCode;
  }

  @Override
  public String getServiceTypeStatus() {
    return serviceTypeStatus;
  }

  @Override
  public String getServiceTypeIdentifier() {
    return serviceTypeIdentifier;
  }

  @Override
  public String getQualifiedSource() {
    // Non-null only when QualifiedCertificate carried a Source attribute.
    return qualifiedSource_;
  }
  
  @Override
  public List<String> getQualifiers() {
    // Null when Qualifiers is absent or has no children; otherwise the list may be empty.
    return qualifiers;
  }

  @Override
  public List<String> getAdditionalServiceInformation() {
    // Same null-versus-empty rule as getQualifiers, applied to AdditionalServiceInformations.
    return additionalServiceInformation;
  }

}
