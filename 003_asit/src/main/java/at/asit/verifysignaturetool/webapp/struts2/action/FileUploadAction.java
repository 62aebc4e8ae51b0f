/*
 * Accepts an uploaded signed file and any detached content files, then verifies them. execute
 * checks that a file arrived and its size, identifies the format, and probes that a verifier is
 * configured for it. It also requires the detected format to be signed before calling
 * VerificationService. The result is stored in the inherited vRecord, and the uploaded bytes are
 * kept in candidate. Problems the user can fix return INPUT, rejected or failed verifications
 * return ERROR, and some internal failures are rethrown as InternalErrorException or
 * MessageOnlyException.
 */
package at.asit.verifysignaturetool.webapp.struts2.action;

import at.asit.formatdetection.FormatDetector;
import at.asit.formatdetection.impl.UnknownFormatDetector;
import at.asit.verifysignaturetool.DetachedSignatureNotSupportedVerificationException;
import at.asit.verifysignaturetool.DocumentNotSignedException;
import at.asit.verifysignaturetool.IdentificationException;
import at.asit.verifysignaturetool.InternalErrorException;
import at.asit.verifysignaturetool.MalformedSignatureException;
import at.asit.verifysignaturetool.MessageOnlyException;
import at.asit.verifysignaturetool.PDFCertificateNotFoundException;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.logger.SVLogger;
import at.asit.verifysignaturetool.service.IdentificationService;
import at.asit.verifysignaturetool.service.VerificationService;
import at.asit.verifysignaturetool.util.VerificationUtil;
import at.asit.verifysignaturetool.verification.client.VerifierNotConfiguredException;
import at.asit.verifysignaturetool.verification.client.VerifyClientConfigurationException;
import at.asit.verifysignaturetool.verification.client.VerifyClientFactory;
import at.iaik.commons.delivery.Attachment;
import at.iaik.commons.util.MiscUtil;

import com.opensymphony.xwork2.ActionContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class FileUploadAction extends BaseAction {

	private static final long serialVersionUID = -3338514622445237636L;

	private static final Logger LOG = Logger.getLogger(FileUploadAction.class);

	private File fileUpload;
	private String fileUploadContentType;
	private String fileUploadFileName;
	private Attachment candidate;

	/**
	 * These three lists are for detached content files; execute reads only the File list, while
	 * the content types and names are held only for the getters and setters.
	 */
	private List<File> fileUploadDetachedArray = new ArrayList<File>();
	private List<String> fileUploadDetachedArrayContentType = new ArrayList<String>();
	private List<String> fileUploadDetachedArrayFileName = new ArrayList<String>();
	
	/**
	 * Defaults to 10000000 when unset; execute does not read this field and looks the limit up
	 * again with a default of 0.
	 */
	private Integer maximumFileSize=Configuration.getGeneralIntConfiguration("fileupload.maxfilesize", 10000000);
	
	public Integer getMaximumFileSize() {
		System.err.println("dev:" + maximumFileSize);
		return maximumFileSize;
	}

	public void setMaximumFileSize(Integer maximumFileSize) {
		this.maximumFileSize = maximumFileSize;
	}

	public FileUploadAction() {
	}

	public Attachment getCandidate() {
		return candidate;
	}

	public void setCandidate(Attachment candidate) {
		this.candidate = candidate;
	}

	public File getFileUpload() {
		return fileUpload;
	}

	public void setFileUpload(File fileUpload) {
		this.fileUpload = fileUpload;
	}

	public String getFileUploadContentType() {
		return fileUploadContentType;
	}

	public void setFileUploadContentType(String fileUploadContentType) {
		this.fileUploadContentType = fileUploadContentType;
	}

	public String getFileUploadFileName() {
		return fileUploadFileName;
	}

	public void setFileUploadFileName(String fileUploadFileName) {
		this.fileUploadFileName = fileUploadFileName;
	}

	public List<File> getFileUploadDetachedArray() {
		return fileUploadDetachedArray;
	}

	public void setFileUploadDetachedArray(List<File> documents) {
		fileUploadDetachedArray = documents;
	}

	public List<String> getFileUploadDetachedArrayContentType() {
		return fileUploadDetachedArrayContentType;
	}

	public void setFileUploadDetachedArrayContentType(List<String> fileUploadDetachedArrayContentType) {
		this.fileUploadDetachedArrayContentType = fileUploadDetachedArrayContentType;
	}

	public List<String> getFileUploadDetachedArrayFileName() {
		return fileUploadDetachedArrayFileName;
	}

	public void setFileUploadDetachedArrayFileName(List<String> fileUploadDetachedArrayFileName) {
		this.fileUploadDetachedArrayFileName = fileUploadDetachedArrayFileName;
	}

	@Override
	public String execute() throws Exception {
		SVLogger svLogger = Configuration.getSVLogger();

		Locale currentLocale = ActionContext.getContext().getLocale();
		LOG.debug("currentLocale:" + currentLocale);
		// A null upload means no file reached the action; the error names the submitted file name
		// and returns INPUT.
		if (this.fileUpload == null) {
			svLogger.logError("Fileupload failed for unknown reason");

			addActionError(getText("errors.form.fileempty", new String[] { this.fileUploadFileName }));
			return INPUT;
		}
        
		// A limit of 0, or no configured limit, turns this check off. Example: with a limit of
		// 10000000, a 12,000,000-byte file returns ERROR with the text "10000000 bytes.".
		int maxSize = Configuration.getGeneralIntConfiguration("fileupload.maxfilesize", 0);
		if (maxSize > 0 && fileUpload.length() > maxSize) {
			svLogger.logError("Uploaded file exceeds allowed file size of "
					+ Configuration.getGeneralIntConfiguration("fileupload.maxfilesize", 0) + " bytes.");
			addActionError(getText("errors.exceptions.filetoolarge.text", new String[] { Configuration
							.getGeneralIntConfiguration("fileupload.maxfilesize", 0) + " bytes." }));
			return ERROR;
		}

		// The whole file is held in memory; an OutOfMemoryError during identification becomes the
		// out-of-memory MessageOnlyException.
		byte[] signatureFileData = FileUtils.readFileToByteArray(fileUpload);
		FormatDetector documentType = null;

		LOG.debug("Detecting file format.");

		try {
			documentType = IdentificationService.identify(signatureFileData);

		} catch (IdentificationException e) {
			svLogger.logError(e);
			throw new InternalErrorException(e);
		} catch (OutOfMemoryError e) {
			svLogger.logError(e);

			throw new MessageOnlyException(VerificationException.ERROR_CODE_OUT_OF_MEMORY,
					"errors.exceptions.outofmemory.title", "errors.exceptions.outofmemory.infotext",
					"errors.exceptions.outofmemory.subtitle", "errors.exceptions.outofmemory.text");
		} catch (Exception t) {
			// unknown exception: log and rethrow
			svLogger.logError(t);
			// Other exceptions are logged and rethrown unchanged.
			throw t;
		}

		// Identification returns an UnknownFormatDetector for unrecognised input, which is
		// rejected with ERROR.
		if (documentType instanceof UnknownFormatDetector) {
			addActionError(getText("messages.form.filetypenotsupported"));

			if (LOG.isTraceEnabled()) {
				LOG.trace("Cannot verify \"" + this.fileUploadFileName + "\" of unknown file type.");
			} else {
				LOG.debug("File type not recognized. Unable to start appropriate verificator.");
			}
			svLogger.logError("File type not recognized.");

			return ERROR;
		}

		// getInstance is called only as a check, and its result is discarded; a missing verifier
		// returns ERROR with the format's localised name.
		try {
			// Check if there is an implementation for the found document type
			VerifyClientFactory.getInstance(documentType.getId());
		} catch (VerifyClientConfigurationException e) {
			svLogger.logError(e);
			throw new InternalErrorException(e);
		} catch (VerifierNotConfiguredException e) {
			addActionError(getText("messages.form.verifiernotconfigured",
					new String[] { VerificationUtil.replace(documentType.getFullName(), getLocale()) }));

			LOG.debug("No verifier configured for file type \"" + documentType.getId() + "\".");

			svLogger.logError("No verifier configured for file type \"" + documentType.getId() + "\".");

			return ERROR;
		}

		// Unsigned files return INPUT so the form is shown again for another file.
		if (!documentType.isSigned()) {
			addActionError(getText("messages.form.filenotsigned"));

			if (LOG.isTraceEnabled()) {
				LOG.trace("Cannot verify unsigned file \"" + this.fileUploadFileName + "\".");
			} else {
				LOG.debug("Unable to verify unsigned file.");
			}

			svLogger.logError("Unable to verify unsigned file.");

			return INPUT;
		}

		LOG.debug("Initiating Validation.");

		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("fileName", fileUploadFileName);
			ArrayList<byte[]> fileDetachedArray = new ArrayList<byte[]>();

			// Null or zero-length detached files are skipped. If none remain, the plain verify
			// call is used instead and the file name is set on the record afterwards; the detached
			// call takes the name as an argument.
			if (fileUploadDetachedArray != null && fileUploadDetachedArray.size() != 0) {
				// detached signature

				for (File f : fileUploadDetachedArray) {
					if (f != null && f.length() > 0) {
						fileDetachedArray.add(FileUtils.readFileToByteArray(f));
					}
				}
			}

			if (fileDetachedArray.size() != 0) {

				vRecord = VerificationService.verify(signatureFileData, fileUploadFileName, fileDetachedArray,
						documentType, param);
			} else {

				vRecord = VerificationService.verify(signatureFileData, documentType, param);
				vRecord.setFileName(fileUploadFileName);
			}

		} catch (VerifierNotConfiguredException e) {
			// A missing verifier found during verification itself returns INPUT here, not ERROR as
			// the earlier check does.
			addActionError(getText("messages.form.verifiernotconfigured",
					new String[] { VerificationUtil.replace(documentType.getFullName(), getLocale()) }));

			LOG.debug("No verifier configured for file type \"" + documentType.getId() + "\".");

			svLogger.logError("No verifier configured for file type \"" + documentType.getId() + "\".");

			return INPUT;
		} catch (OutOfMemoryError e) {
			Configuration.getSVLogger().logError(e);

			throw new MessageOnlyException(VerificationException.ERROR_CODE_OUT_OF_MEMORY,
					"errors.exceptions.outofmemory.title", "errors.exceptions.outofmemory.infotext",
					"errors.exceptions.outofmemory.subtitle", "errors.exceptions.outofmemory.text");
		} catch (DocumentNotSignedException e) {
			addActionError(getText("messages.form.filenotsigned"));

			if (MiscUtil.isNotEmpty(e.getNoteKeyList())) {
				for (String msgKey : e.getNoteKeyList()) {
					boolean available = false;

					LOG.debug("Message " + (available ? "" : "NOT ") + "available for key \"" + msgKey + "\".");

					if (available) {
						addActionError(getText(msgKey));
					}
				}

			}

			if (LOG.isTraceEnabled()) {
				LOG.trace("Cannot verify unsigned file \"" + this.fileUploadFileName + "\".");
			} else {
				LOG.debug("Unable to verify unsigned file.");
			}

			svLogger.logError("Unable to verify unsigned file.");

			return INPUT;

		} catch (Throwable t) {
			// Detached signatures of an unsupported kind return INPUT. Every other throwable gets
			// a localised message and returns ERROR. A VerificationException whose message
			// contains "asic.0017" gets the same-name-files message, and anything unmatched gets
			// the internal-error text.
			t.printStackTrace();
			// Catch any Exception thrown by the verification process

			if (t instanceof DetachedSignatureNotSupportedVerificationException) {
				addActionError("Detached signatures of this type are not supported");
				return INPUT;
			} else if (t instanceof PDFCertificateNotFoundException) {
				addActionError(getText("errors.exceptions.certnotfoundexception.text"));
			} else if (t instanceof MalformedSignatureException) {
				addActionError(getText("errors.exceptions.malformedsignature.text"));
			} else if (t instanceof VerificationException && t.getMessage().contains("asic.0017")) {
				addActionError(getText("errors.exceptions.asic.samenamefiles"));
			} else {
				t.printStackTrace();
				// unknown exception
				addActionError(getText("EXCEPTION.OPERATION.INTERNAL.ERROR"));
			}

			return ERROR;
		}

		// candidate is set only after verification succeeds, and keeps the original name, content
		// type and bytes; this is the shape FileDownloadAction's downloadFile path reads.
		this.candidate = new at.iaik.commons.delivery.Attachment(this.fileUploadFileName, this.fileUploadContentType,
				signatureFileData);

		return SUCCESS;
	}

	/**
	 * Always true; no configuration is consulted.
	 */
	public Boolean isDetachedSignatureEnabled() {
		return true;
	}
	
    /**
     * Only returns the result name "none".
     */
    public String display() {
        return "none";
    }

   /**
    * The error page's mailto address and subject come from the error configuration for the current
    * locale.
    */
   public String geteMail(){
     	   return Configuration.getErrorConfiguration("mailto", getLocale());
      }

   public String getSubject(){
   	   return Configuration.getErrorConfiguration("subject", getLocale());
   }

    /**
     * Date.toString formats the server's current time in its default time zone.
     */
    public String getTime(){
    Date now=new Date();
    return now.toString();
    
    }


}
