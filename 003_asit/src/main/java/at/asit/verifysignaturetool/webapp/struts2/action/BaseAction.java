package at.asit.verifysignaturetool.webapp.struts2.action;

import at.asit.formatdetection.FormatDetector;
import at.asit.verifysignaturetool.util.VerificationUtil;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.VerificationType;
import at.iaik.commons.helper.StorageUnitFormatter;
import at.iaik.commons.util.MiscUtil;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * Base class for all actions.
 */
public class BaseAction extends ActionSupport
{
  private static final Logger LOG = Logger.getLogger(BaseAction.class);

  protected VerificationRecord vRecord;

  /**
   * getter verificationRecord object.
   *
   * @return verificationRecord
   */
  public VerificationRecord getvRecord()
  {
    return vRecord;
  }

  /**
   * setter for verificationRecord object.
   *
   * @param vRecord object verificationRecord
   */
  public void setvRecord(VerificationRecord vRecord)
  {
    this.vRecord = vRecord;
  }

  /**
   * Get title out of name object.
   *
   * @param subjectName the subject name.
   * @return the title.
   */
  public String getTitle(Name subjectName)
  {
    return (String) subjectName.getRDNValue(ObjectID.title);
  }
  
  
  /**
   * Get common name out of name object.
   *
   * @param subjectName the subject name.
   * @return the common name.
   */
  public String getCommonName(Name subjectName)
  {
    return (String) subjectName.getRDNValue(ObjectID.commonName);
  }

  /**
   * Get OUs out of name object.
   *
   * @return the OUs.
   */
  public String getOrganizationalUnit(Name subjectName)
  {
    // Escaped for HTML. A missing RDN value stays null.
    return StringEscapeUtils.escapeHtml4((String)subjectName.getRDNValue(ObjectID.organizationalUnit));
  }

  /**
   * Get Org out of name object.
   *
   * @return the O.
   */
  public String getOrganization(Name subjectName)
  {
    return StringEscapeUtils.escapeHtml4((String)subjectName.getRDNValue(ObjectID.organization));
  }

  /**
   * Get country out of name object.
   *
   * @return the C.
   */
  public String getCountry(Name subjectName)
  {
    return StringEscapeUtils.escapeHtml4((String) subjectName.getRDNValue(ObjectID.country));
  }

  /**
   * translates document type object to human readable string.
   *
   * @return String with translated document type object string.
   */
  public String getDocTypeString()
  {
    Locale locale = ActionContext.getContext().getLocale();
    StringBuffer buffer = new StringBuffer();

    FormatDetector fd = vRecord.getFileType();
    // Uses the first non-empty of full name, short name and id, falling back to "".
    String name = MiscUtil.getFirstNotEmpty(new String[] { fd.getFullName(), fd.getShortName(), fd.getId(), "" });

    // For example, short name "PDF", details "signed" and version "1.7" give "PDF (signed) v1.7".
    // The version is appended after localization, so it is never translated.
    if (MiscUtil.isNotEmpty(vRecord.getFileTypeDetails()))
      name += " (" + vRecord.getFileTypeDetails() + ")";

    buffer.append(VerificationUtil.replace(name, locale));
    if (MiscUtil.isNotEmpty(fd.getVersion()))
      buffer.append(" v").append(fd.getVersion());

    return buffer.toString();
  }

  /**
   * return readable file size string.
   *
   * @return file size string.
   */
  public String getFormatedFileSize()
  {
    return new StorageUnitFormatter(false, StorageUnitFormatter.SI_SYMBOLS).format(vRecord.getFileSize());
  }
  
  
  /**
   * Checks verification type for individual signatures.
   * 
   * @param index the index of the signature result.
   * @return boolean result if true.
   */
  public boolean isVerificationTypeCMS(int index)
  {
	  // The index is 1-based. An index of 0 or less, or one above the signature count, throws
	  // ArrayIndexOutOfBoundsException here.
	  index--;
	    
	  if (VerificationType.CMS.equals(vRecord.getSignatureVerificationResults()[index].getTypeOfVerification()))
		  return true;
	    
	  return false;
  }
  
  
  /**
   * Checks verification type for individual signatures.
   * 
   * @param index the index of the signature result.
   * @return boolean result if true.
   */
  public boolean isVerificationTypePDF(int index)
  {
	  // The index is 1-based and must be between 1 and the number of signature results.
	  index--;
	    
	  if (VerificationType.PDF.equals(vRecord.getSignatureVerificationResults()[index].getTypeOfVerification()))
		  return true;
	    
	  return false;
  }

  
  /**
   * Checks whether all signatures were verified as CMS.
   *
   * @return true if every signature is of type CMS.
   */
  
  public boolean isVerificationTypeCMS()
  {
	// This returns true when there are no signature results at all.
	for (SignatureVerificationResult v : vRecord.getSignatureVerificationResults())
    {
      if (!VerificationType.CMS.equals(v.getTypeOfVerification()))
        return false;
    }
    return true;
  }
  /**
   * Checks whether all signatures were verified as PDF.
   *
   * @return true if every signature is of type PDF.
   */
	public boolean isVerificationTypePDF()
	{
	// This returns true when there are no signature results at all.
	for (SignatureVerificationResult v : vRecord.getSignatureVerificationResults())
    {
      if (!VerificationType.PDF.equals(v.getTypeOfVerification()))
        return false;
    }
    return true;
  }
  
  /**
   * Checks whether all signatures were verified as X509.
   *
   * @return true if every signature is of type X509.
   */
  public boolean isVerificationTypeX509()
  {
    // This returns true when there are no signature results at all.
    for (SignatureVerificationResult v : vRecord.getSignatureVerificationResults())
    {
      if (!VerificationType.X509.equals(v.getTypeOfVerification()))
        return false;
    }
    return true;
  }
  
  
  /**
   * Checks verification type for individual signatures; an index below 1 is treated as the first signature.
   *
   * @param index the index of the signature result.
   * @return boolean result if true.
   */
  public boolean isVerificationTypeX509(int index)
  {
	// The index is 1-based. Values below 1 are clamped to the first signature, but values above
	// the count still throw.
	index--;  
	  
	if (index < 0) {
		LOG.info("Index <0 @ isVerificationTypeX509");
		index = 0;
	}  
	  
    if (VerificationType.X509.equals(this.vRecord.getSignatureVerificationResults()[index].getTypeOfVerification()))
      return true;
    
    return false;
  }
  

  /**
   *
   * @param s String
   * @return true if s contains not only whitespaces, false otherwise.
   */
  public boolean isNotEmpty(String s)
  {
    // A string of only whitespace counts as empty.
    if (s == null || s.trim().length() == 0)
      return false;
    return true;
  }
  
  
}
