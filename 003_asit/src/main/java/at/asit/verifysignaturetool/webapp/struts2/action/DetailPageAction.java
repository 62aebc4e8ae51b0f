package at.asit.verifysignaturetool.webapp.struts2.action;

import at.asit.verifysignaturetool.util.VerificationUtil;
import at.asit.verifysignaturetool.verification.OfficialSignatureStatus;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationType;
import at.iaik.commons.data.AnnotationEntry;
import at.iaik.commons.util.CertificateUtil;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.ToStringUtil;

import com.opensymphony.xwork2.ActionContext;

import iaik.asn1.ObjectID;

import java.math.BigInteger;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * Struts action class to display a detailed signature verification view...
 *
 */
public class DetailPageAction extends BaseAction
{
  private static final long serialVersionUID = -6800881751309045500L;

  private static final Logger LOG = Logger.getLogger(DetailPageAction.class);

  private SignatureVerificationResult svResult;

  private Integer page;
  
  private String action;

  private String request_locale;

  /**
   * Name of the uploaded file.
   */
  private String fileUploadFileName;

  /**
   * Getter for signature verification result.
   *
   * @return the signature verification result object.
   */
  public SignatureVerificationResult getSvResult()
  {
    return svResult;
  }

  /**
   * Setter for signature verification result.
   *
   * @param svResult the signature verification result.
   */
  public void setSvResult(SignatureVerificationResult svResult)
  {
    this.svResult = svResult;
  }

  /**
   * Getter for request_locale.
   *
   * @return request_locale a reference to a string denoting the locale
   */
  public String getRequest_locale()
  {
    return request_locale;
  }

  /**
   * Setter for request_locale.
   *
   * @param request_locale a reference to a string denoting the locale
   */
  public void setRequest_locale(String request_locale)
  {
    this.request_locale = request_locale;
  }
  
  
  /**
   * The signature number to be displayed in detail page.
   *
   * @return the signature number (starting at 1).
   */
  public Integer getPage()
  {
    return page;
  }
  

  /**
   * Sets the signature number to be displayed in detail page.
   *
   * @param page the signature number (starting at 1).
   */
  public void setPage(Integer page)
  {
    this.page = page;
  }
  
  
  /**
   * Getter for the action.
   *
   * @return action the action from the form.
   */
  public String getAction()
  {
    return action;
  }

  /**
   * Setter for the action.
   *
   * @param action the action from the form.
   */
  public void setAction(String action)
  {
    this.action = action;
  }
  
  
  @Override
  public String execute() throws Exception
  {
	Locale currentLocale = ActionContext.getContext().getLocale();
    
    LOG.trace("currentLocale:" + currentLocale);
    
    //setLocalized help request 
    if(request_locale != null)
    {	
    	// The whole parameter becomes the language code, so it is expected as a bare language such
    	// as "de".
    	ActionContext.getContext().setLocale(new Locale(request_locale));
    	currentLocale = ActionContext.getContext().getLocale();
    	LOG.trace("currentLocale overwritten with:" + currentLocale);
    }
  	
    
    //Validate session parameters.
    if(vRecord == null || vRecord.getNumberOfSignatures()<1)
    {
    	addActionError(getText("errors.noverificationrecord"));
    	return "error";
    }
    
    //get index -1 for getSignatureVerificationResults
    if((page-1<0) || (page-1 >= vRecord.getSignatureVerificationResults().length ))
    {
    	addActionError(getText("EXCEPTION.OPERATION.INTERNAL.ERROR"));
    	return "error";
    }
    
    //set delegated content based on detailed signature check results
    svResult = vRecord.getSignatureVerificationResults()[page - 1];  
		
	  return "success";
  }
  

  /**
   * Gets the string escaped for HTML and JavaScript.
   *
   * @param str the str
   */
  public String getEscaped(String str)
  {
  	// Escaping the string
  	return StringEscapeUtils.escapeEcmaScript(StringEscapeUtils.escapeHtml4(str));
  }

  /**
   * Gets the file upload file name.
   *
   * @return the file upload file name
   */
  public String getFileUploadFileName()
  {
    return fileUploadFileName;
  }

  /**
   * Sets the file upload file name.
   *
   * @param fileUploadFileName the new file upload file name
   */
  public void setFileUploadFileName(String fileUploadFileName)
  {
    this.fileUploadFileName = fileUploadFileName;
  }

  /**
   * Gets the UTC date time string.
   *
   * @param date the date
   * @return the UTC date time string
   */
  public String getUTCDateTimeString(Date date)
  {
    return DateTimeUtil.formatUTCDateTimeString(date);
  }

  /**
   * Util .. basically might be more elegant to have the method implemented somewhere else.
   *
   * @return
   */
  public Boolean miscUtilIn()
  {
    return MiscUtil.in(svResult.getTypeOfVerification(),
      new VerificationType[]{VerificationType.XML, VerificationType.CMS, VerificationType.PDF});
  }

  /**
   * Provide some showcases concerning enum handling in JSPs.
   *
   * @return
   */
  public boolean isVerificationTypeXML()
  {
    return (svResult.getTypeOfVerification() == VerificationType.XML);
  }

  /**
   * Helper function to get various name parts from a name.
   *
   * @param objectID    the object id to be retrieved
   * @param fromSubject if true, will retrieve the value from the subject name, else from the issuer name
   * @return
   */
  private String[] getNameComponents(ObjectID objectID, boolean fromSubject)
  {
    Object[] rdnValues = null;
    if (fromSubject)
    {
      rdnValues = svResult.getSubjectName().getRDNValues(objectID);
    }
    else
    {
      rdnValues = svResult.getIssuerName().getRDNValues(objectID);
    }

    // Returns null when the name has no value for this attribute. Otherwise each value has closing
    // HTML code tags removed.
    if (rdnValues == null) return null;
    String[] strings = ToStringUtil.toStringArray(rdnValues);
    for (int i = 0; i < strings.length; i++)
    {
      strings[i] = MiscUtil.removeClosingHTMLCodeTag(strings[i]);
    }
    return strings;
  }

  /**
   * Getting the common name.
   *
   * @param subjectName if true, will fetch common name from the certificates subject name, else from its issuer name
   * @return the common name.
   */
  public String[] getCommonNames(boolean subjectName)
  {
    return getNameComponents(ObjectID.commonName, subjectName);
  }

  /**
   * Getting the organizational unit name.
   *
   * @param subjectName if true, will fetch OU from the certificates subject name, else from its issuer name
   * @return the organizational units.
   */
  public String[] getOrganizationalUnits(boolean subjectName)
  {
    return getNameComponents(ObjectID.organizationalUnit, subjectName);
  }

  /**
   * Getting the organization name.
   *
   * @param subjectName if true, will fetch organization from the certificates subject name, else from its issuer name
   * @return the organizations.
   */
  public String[] getOrganizations(boolean subjectName)
  {
    return getNameComponents(ObjectID.organization, subjectName);
  }

  /**
   * Getting the country.
   *
   * @param subjectName if true, will fetch country from the certificates subject name, else from its issuer name
   * @return the countries.
   */
  public String[] getCountries(boolean subjectName)
  {
    return getNameComponents(ObjectID.country, subjectName);
  }

  /**
   * Gets the titles.
   *
   * @param subjectName the subject name
   * @return the titles
   */
  public String[] getTitles(boolean subjectName)
  {
    return getNameComponents(ObjectID.title, subjectName);
  }

  /**
   * Gets the email address.
   *
   * @param subjectName the subject name
   * @return the email address
   */
  public String[] getEmailAddress(boolean subjectName)
  {
    return getNameComponents(ObjectID.emailAddress, subjectName);
  }

  /**
   * Gets the serial numbers.
   *
   * @param subjectName the subject name
   * @return the serial numbers
   */
  public String[] getSerialNumbers(boolean subjectName)
  {
    return getNameComponents(ObjectID.serialNumber, subjectName);
  }

  /**
   * Gets the hEX encoded.
   *
   * @param serialNumber the serial number
   * @return the hEX encoded
   */
  public String getHEXEncoded(String serialNumber)
  {
    String serialHex = null;
    try
    {
      // The serial is a decimal string. toByteArray is two's complement, so 255 yields the bytes
      // 00 and FF, joined with ":". Non-decimal input is returned unchanged.
      serialHex = ToStringUtil.toString(new BigInteger(serialNumber).toByteArray(), ":", true);
    }
    catch(NumberFormatException e)
    {
      LOG.warn("Error decoding serial number \"" + serialNumber + "\". (" + e.getMessage() + ")");
      return serialNumber;
    }
    return serialHex;
  }

  /**
   * Gets the quality.
   *
   * @return the quality
   */
  public String getQuality()
  {
    // Returns a message key, not display text. A confirmed official signature takes precedence
    // over the qualified source.
    String quality = "";

    if (svResult.getOfficialSignatureStatus() == OfficialSignatureStatus.CONFIRMED)
    {
      if (svResult.isQualifiedCertificate())
      {
        quality += "verification.result.label.certificate.quality.officialsignaturequalified";
      }
      else
      {
        quality += "verification.result.label.certificate.quality.officialsignaturenotqualified";
      }
    }
    else
    {
      if (svResult.isQualifiedCertificate())
      {
        // TSL or cert?
        if (svResult.getQualifiedSource() != null)
        {

          // Matching ignores case. An unknown source is logged and falls back to the generic
          // qualified key.
          switch(svResult.getQualifiedSource().toLowerCase())
          {
            case "tsl":
              quality = "verification.result.label.certificate.quality.qualified.src.TSL";
              break;
            case "certificate":
              quality = "verification.result.label.certificate.quality.qualified.src.cert";
              break;
            default:
              LOG.warn("Unknown svResult.getQualifiedSource():" + svResult.getQualifiedSource());
              quality = "verification.result.label.certificate.quality.qualified";
              break;
          }
        }
        else
        {
          quality = "verification.result.label.certificate.quality.qualified";
        }
      }
      else
      {
        quality += "verification.result.label.certificate.quality.notqualified";
      }

    }

    return quality;
  }

  /**
   * Gets the qualifiers.
   *
   * @return the qualifiers
   */
  public String[] getQualifiers()
  {
    // A missing or empty list gives null rather than an empty array.
    if (svResult.getQualifiers() == null || svResult.getQualifiers().size() == 0)
    {
      return null;
    }
    else
    {
      String[] qualifiers = new String[svResult.getQualifiers().size()];

      // Each entry is HTML-escaped before it is returned.
      qualifiers = svResult.getQualifiers().toArray(qualifiers);

      for (int i = 0; i < qualifiers.length; i++)
      {
        qualifiers[i] = StringEscapeUtils.escapeHtml4(qualifiers[i]);
      }

      return qualifiers;
    }
  }

  /**
   * Gets the additional service information.
   *
   * @return the additional service information
   */
  public String[] getAdditionalServiceInformation()
  {
    // A missing or empty list gives null rather than an empty array.
    if (svResult.getAdditionalServiceInformation() == null || svResult.getAdditionalServiceInformation().size() == 0)
    {
      return null;
    }
    else
    {
      String[] additionalServiceInformation = new String[svResult.getAdditionalServiceInformation().size()];

      additionalServiceInformation = svResult.getAdditionalServiceInformation().toArray(additionalServiceInformation);

      for (int i = 0; i < additionalServiceInformation.length; i++)
      {
        additionalServiceInformation[i] = StringEscapeUtils.escapeHtml4(additionalServiceInformation[i]);
      }

      return additionalServiceInformation;
    }
  }

  /**
   * Gets the sSCD.
   *
   * @return the sSCD
   */
  public String getSSCD()
  {

    String sscd = null;

    // The device value must be non-null. Matching ignores case, and unknown values are logged and
    // get the generic key.
    switch(svResult.getSecureSignatureCreationDevice().toLowerCase())
    {
      case "tsl":
        sscd = "verification.result.label.secure.signature.creation.device.src.TSL";
        break;
      case "certificate":
        sscd = "verification.result.label.secure.signature.creation.device.src.cert";
        break;
      default:
        LOG.warn("Unknown svResult.getSecureSignatureCreationDevice():" + svResult.getSecureSignatureCreationDevice());
        sscd = "verification.result.label.secure.signature.creation.device";
        break;
    }
    return sscd;
  }

  /**
   * Method returns if the issuer of the signer certificate is in the TSL.
   *
   * @return is TSL info available?
   */
  public boolean isTSLInformationAvailable()
  {
    if (svResult.getTslIssuerCountryCode() != null)
      return true;
    else
      return false;
  }

  /**
   * Applies only to records with exactly one signature. The loop variable shadows the svResult
   * field.
   */
  public boolean getShowYellow()
  {
    if (vRecord.getNumberOfSignatures() != 1)
    {
      return false;
    }

    SignatureVerificationResult[] svResults = vRecord.getSignatureVerificationResults();
    for (SignatureVerificationResult svResult : svResults)
    {
      for (AnnotationEntry ae : svResult.getSignatureAnnotations())
      {
        // Annotation keys are compared ignoring case.
        if (ae.getAnnotationKey().equalsIgnoreCase(
          "verification.result.label.signature.details.annotation.incrementalupdates") ||
          ae.getAnnotationKey().equalsIgnoreCase(
          "verification.result.label.signature.details.annotation.sigdoesnotcoverwholedoc"))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Method returns the color in which which particular certificate should be displayed.
   *
   * @return color
   */
  public String getCertificateColor()
  {
    // Maps trusted-list service status URIs to a display color by exact, case-sensitive match. Any
    // unlisted status gives WHITE, and a null status throws.
    switch (svResult.getServiceTypeStatus())
    {
      case ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/recognisedatnationallevel"):
      case ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/setbynationallaw"):
      case ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionincessation"):
        return "YELLOW";

      case ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/deprecatedatnationallevel"):
      case ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/deprecatedbynationallaw"):
      case ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionceased"):
      case ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionrevoked"):
      case ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accreditationceased"):
      case ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accreditationrevoked"):
      case ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/withdrawn"):
        return "RED";

      case ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted"):
      case ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accredited"):
      case ("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/undersupervision"):
        return "GREEN";

      default:
        return "WHITE";
    }
  }

  public String getCertAnnotationString()
  {
    // The leading space and parentheses let the result be appended directly after another value.
    // An empty annotation gives "".
    String certAnnotation = MiscUtil.isNotEmpty(svResult.getCertificateAnnotation())
      ? " (" + VerificationUtil.replace(svResult.getCertificateAnnotation(), ActionContext.getContext().getLocale()) + ")"
      : "";
    certAnnotation = MiscUtil.removeClosingHTMLCodeTag(certAnnotation);
    return certAnnotation;
  }

  /**
   * Method returns a string describing the validity status of the certificate.
   *
   * @return text describing the status
   */
  public String checkCertValidity()
  {
    try
    {
      // Validity is checked against the verification date, not the current time. The method
      // returns a message key.
      svResult.getCertificate().checkValidity(svResult.getVerificationDate());
    }
    catch (CertificateNotYetValidException e)
    {
      return "verification.result.label.certificate.validity.notyetvalid";
    }
    catch (CertificateExpiredException e)
    {
      return "verification.result.label.certificate.validity.expired";
    }
    return "verification.result.label.certificate.validity.valid";
  }

  /**
   * Returns the eGov OIDs of the certificate.
   *
   * @return the OIDs as string, or null if there are none.
   */
  public String getEgovOIDs()
  {

    String egovOIDs = ToStringUtil.toString(
      VerificationUtil.getOIDStringsFromCertificate(svResult.getCertificate(), ActionContext.getContext().getLocale()));
    // A blank result is mapped to null.
    if (egovOIDs == null || egovOIDs.trim().length() == 0)
      return null;
    return egovOIDs;
  }

  /**
   * Returns a list of identified key usages and extended key usages.
   *
   * @return list of key usages.
   */
  public String[] getKeyUsagesAndExtendedKeyUsages()
  {

    String[] keyUsages = CertificateUtil.getKeyUsage(svResult.getCertificate());
    ObjectID[] extendedKeyUsages = CertificateUtil.getExtendedKeyUsageOIDs(svResult.getCertificate());

    // Key usages come first, then extended key usages; the latter are keyed by their dotted OID
    // string.
    String[] result = new String[keyUsages.length + extendedKeyUsages.length];

    int j = 0;

    for (int i = 0; i < keyUsages.length; i++)
    {
      result[j] = "verification.result.label.certificate.keyusage." + keyUsages[i];
      j++;
    }

    for (int i = 0; i < extendedKeyUsages.length; i++)
    {
      result[j] = "verification.result.label.certificate.keyusage." + extendedKeyUsages[i].getID();
      j++;
    }

    // j counts the filled entries, so no usages of either kind gives null.
    if (j == 0)
    {
      return null;
    }

    return result;
  }

  /**
   * Returns a list of CPS URIs.
   *
   * @return the list of CPS URIs.
   */
  public String[] getCpsURIs()
  {
    String[] cpsURIs = CertificateUtil.getCPSURIs(svResult.getCertificate());

    for (int i = 0; i < cpsURIs.length; i++)
    {
      cpsURIs[i] = StringEscapeUtils.escapeHtml4(cpsURIs[i]);
    }

    // Escaping runs before the length check; an empty array gives null.
    if (cpsURIs.length == 0)
    {
      return null;
    }

    return cpsURIs;
  }

  /**
   * Returns a list of CPS texts.
   *
   * @return the list of CPS texts.
   */
  public String[] getCpsTexts()
  {
    String[] cpsTexts = CertificateUtil.getCPSTexts(svResult.getCertificate());

    for (int i = 0; i < cpsTexts.length; i++)
    {
      cpsTexts[i] = MiscUtil.removeClosingHTMLCodeTag(cpsTexts[i]);
    }

    // An empty array gives null.
    if (cpsTexts.length == 0)
    {
      return null;
    }

    return cpsTexts;
  }

  public String getNext()
  {
    // Returns the next page number while one exists. With 3 signatures, page 2 gives "3" and page
    // 3 gives null.
    if (vRecord.getNumberOfSignatures() > page)
    {
      return (page + 1) + "";
    }
    else
    {
      return null;
    }
  }

  public String getPrev()
  {
    // Page 1 has no predecessor and gives null.
    if (page > 1)
    {
      return (page - 1) + "";
    }
    else
    {
      return null;
    }
  }
}
