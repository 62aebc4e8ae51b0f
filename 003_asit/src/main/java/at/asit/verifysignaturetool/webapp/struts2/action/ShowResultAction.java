/*
 * Struts action that shows the result of a signature verification kept in the inherited vRecord.
 * execute checks that a record exists and then fills aeh by merging the annotations of each
 * signature result in array order. The view then reads the getters, which use vRecord without a
 * null check and so rely on that check having passed. getShowYellow looks only at the last
 * signature result. getAnnotationsString writes one signature's annotations as comma-separated
 * index texts taken from a helper that holds all signatures' annotations.
 */
package at.asit.verifysignaturetool.webapp.struts2.action;

import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.iaik.commons.data.AnnotationEntry;
import at.iaik.commons.delivery.Attachment;
import at.iaik.commons.helper.AnnotationEntryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Action to display a VerificationResult.
 * 
 * Method <tt>execute</tt> reports an error if there is no current VerificationRecord.
 *
 */
public class ShowResultAction extends BaseAction
{
	/**
	 * Serialization Version UID
	 */
	private static final long serialVersionUID = -3338514622445237636L;
	
	private File fileUpload;
    private String fileUploadContentType;
    private String fileUploadFileName;
    
    private Attachment candidate;
    
    /* Multiple files */
    private List<File> documents = new ArrayList<File>();
    private List<String> documentsContentType = new ArrayList<String>();
    private List<String> documentsFileName = new ArrayList<String>();
    
    
    /**
     * Null until execute calls prepareAnnotationEntryHelper, so getAeh returns null before that.
     */
    private AnnotationEntryHelper aeh;
    
    public ShowResultAction()
    {
    }

    public Attachment getCandidate() 
    {
    	return candidate;
    }

    public void setCandidate(Attachment candidate) 
    { 
    	this.candidate = candidate; 
    }

    public AnnotationEntryHelper getAeh()
    {
        return aeh;
    }

    public File getFileUpload()
    {
        return fileUpload;
    }

    public void setFileUpload(File fileUpload)
    {
        this.fileUpload = fileUpload;
    }
    
    public String getFileUploadContentType()
    {
        return fileUploadContentType;
    }

    public void setFileUploadContentType(String fileUploadContentType)
    {
        this.fileUploadContentType = fileUploadContentType;
    }

    public String getFileUploadFileName()
    {
        return fileUploadFileName;
    }

    public void setFileUploadFileName(String fileUploadFileName)
    {
        this.fileUploadFileName = fileUploadFileName;
    }
    
    public List<File> getDocuments() {
		return documents;
	}

	public void setDocuments(List<File> documents) {
		this.documents = documents;
	}

	public List<String> getDocumentsContentType() {
		return documentsContentType;
	}

	public void setDocumentsContentType(List<String> documentsContentType) {
		this.documentsContentType = documentsContentType;
	}

	public List<String> getDocumentsFileName() {
		return documentsFileName;
	}

	public void setDocumentsFileName(List<String> documentsFileName) {
		this.documentsFileName = documentsFileName;
	}

	/**
	 * Any exception thrown while preparing the helper is printed and mapped to ERROR rather than
	 * passed on.
	 */
	public String execute() throws Exception 
	{
		try
		{
			if (vRecord == null)
			{
				this.addActionError(getText("errors.noverificationrecord"));
				return ERROR;
			}
			
			prepareAnnotationEntryHelper();

			return SUCCESS;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			return ERROR;
		}
	}
	
	/**
	 * Returns the fixed result name "none" and does no other work.
	 */
	public String display() 
	{
		return "none";
	}
	
	public List<AnnotationEntry> getFileAnnotations()	
	{
		return vRecord.getAnnotations();
	}
	
	public boolean getShowYellow()
	{
		SignatureVerificationResult[] svResults = vRecord
                .getSignatureVerificationResults();
        // Only the last signature decides. An empty result array gives index -1 and throws
        // ArrayIndexOutOfBoundsException.
        SignatureVerificationResult svResult = svResults[svResults.length - 1];
		
		for (AnnotationEntry ae : svResult.getSignatureAnnotations()) {
			// Keys are compared ignoring case, and the first match ends the loop with true.
			if ("verification.result.label.signature.details.annotation.incrementalupdates".equalsIgnoreCase(ae.getAnnotationKey())
					|| "verification.result.label.signature.details.annotation.sigdoesnotcoverwholedoc".equalsIgnoreCase(ae.getAnnotationKey())) {
				return true;
			} 
		}
		return false;
	}
	
	public String getAnnotationsString(int index)
	{
		// The caller's index is 1-based, so index 1 selects array element 0. Index 0 or a value
		// above the array length throws.
		index --;
        
        SignatureVerificationResult[] svResults = vRecord
				.getSignatureVerificationResults();
        
        // build the full annotations
        AnnotationEntryHelper allAnnotations = new AnnotationEntryHelper();
        // A new merged helper is built on each call, in the same order as
        // prepareAnnotationEntryHelper, so the index texts refer to positions across all
        // signatures.
        for (SignatureVerificationResult svResult : svResults) {
        	
        	List<AnnotationEntry> aeList = svResult.getSignatureAnnotations();
        	
        	allAnnotations.addAnnotationEntries(aeList);	
        }
        
        SignatureVerificationResult signatureVerificationResult = vRecord.getSignatureVerificationResults()[index];
        if (signatureVerificationResult != null ) {
                	
        	List<AnnotationEntry> signatureAnnotations = signatureVerificationResult.getSignatureAnnotations();
        	// A null or empty annotation list skips building and ends at the final return null.
        	if (signatureAnnotations!=null && signatureAnnotations.size()!=0) {
        
        		StringBuilder sb = new StringBuilder();
        		for (Iterator<AnnotationEntry> it = signatureAnnotations.iterator(); it.hasNext();)
        		{
        			// Commas go only between entries, so index texts 2 and 5 give "2,5".
        			sb.append(allAnnotations.getAnnotationIndexAsText(it.next()));
        			if(it.hasNext())
        			{
        				sb.append(",");
        			}
        		}
        		return sb.toString();
        }	
        } else {
        	return null;
        } 
        
        return null;
	}
	
	private void prepareAnnotationEntryHelper()
	{
		aeh = new AnnotationEntryHelper();

		// Entries are added signature by signature in array order, which fixes the indexes the
		// helper reports.
		for (SignatureVerificationResult svResult : vRecord.getSignatureVerificationResults()) {

			List<AnnotationEntry> aeList = svResult.getSignatureAnnotations();

			aeh.addAnnotationEntries(aeList);

		}
	}

	/**
	 * Reads the "mailto" entry of the error configuration for the action's current locale.
	 */
	public String geteMail() {
		return Configuration.getErrorConfiguration("mailto", this.getLocale());
	}

	/**
	 * Reads the "subject" entry of the error configuration for the action's current locale.
	 */
	public String getSubject() {
		return Configuration.getErrorConfiguration("subject", this.getLocale());
	}
	
    public String getTime() {
    	// Taken fresh on each call, as server time in the default Date.toString format.
    	Date date = new java.util.Date();
    	return date.toString();
    }

}
